/*
 * Builds the "statement_pdf" request for one statement date, with the profile id enabled.
 */
package com.obrito.plugin;

public abstract class StatementPdfRequests {


        public static SyfRequest2 createStatementPdfRequest(String value)
        {
            SyfRequest2 model = new SyfRequest2("statement_pdf");
            model.enableProfileId();
            // The value is passed unchanged as the statement_date parameter.
            model.addParam("statement_date", value);
            return model;
        }

}
