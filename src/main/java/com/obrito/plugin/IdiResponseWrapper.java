package com.obrito.plugin;

public class IdiResponseWrapper extends JsonValueReader {
  public WalletApiResult response;
  public String token;

  public IdiResponseWrapper(WalletApiResult response) {
    this.response = response;
    // The token is read once here, so later changes to response are not reflected in it.
    token = readString(response, "idi_pass");
  }

  /**
   * Gets the IDI token.
   * @return the token
   */
  public String getToken() {
    return token;
  }

  public WalletApiResult getResponse() {
    return response;
  }

  /**
   * Checks to see if the request completed successfully.<br>
   * A successful request may or may not have a token.
   *
   * @return <code>true</code> if the response was successful.
   */
  public boolean isSuccess() {
    // Success means exactly the code string "200", and a null response counts as failure.
    return response != null && response.getCode().equals("200");
  }
}
