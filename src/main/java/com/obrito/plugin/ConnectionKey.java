/*
 * Immutable identifier for a connection built from a port, name, path and URL, which can be
 * written to and rebuilt from a Parcel in the same field order. Ordering compares the cached
 * string form, which uses only the URL's host. resolve lazily creates a BackgroundExecutor for the
 * key and holds it through a weak reference.
 */
package com.obrito.plugin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Identifies a connection by port, name, path and base URL; keys are ordered
 * by their string form.
 */
public final class ConnectionKey implements Comparable, Serializable, Parcelable {

	public final int port;
	public final String name;
	public final String path;
	public final String url;

	/**
	 * Transient caches are neither serialized nor parceled, so a key rebuilt from a Parcel starts
	 * with both caches null.
	 */
	public transient WeakReference cachedRef = null;
	public transient String cachedString = null;

	public ConnectionKey(int port, String connection, String path, String baseUrl) {
		this.port = port;
		this.name = connection;
		this.path = path;
		this.url = baseUrl;
	}

	public int getPort() {
		return port;
	}

	public String getPath() { return path; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (port, name, path, url) must match the read order in the Parcel
		// constructor, or the fields are rebuilt shuffled.
		dest.writeInt(port);
		dest.writeString(name);
		dest.writeString(path);
		dest.writeString(url);
	}

	/**
	 * The first call creates the executor and caches it weakly. Later calls return the reference's
	 * current referent and never create a new one. Synchronized so two threads cannot both see a
	 * null cache and create two executors.
	 */
	public synchronized BackgroundExecutor resolve() {
		Reference ref = cachedRef;
		if (null == ref) {
			BackgroundExecutor executor = BackgroundExecutor.create(this);
			cachedRef = new WeakReference<BackgroundExecutor>(executor);
			return executor;
		} else {
			return (BackgroundExecutor) ref.get();
		}
	}

    public ConnectionKey(Parcel in) {
        port = in.readInt();
        name = in.readString();
        path = in.readString();
        url = in.readString();
    }

	@Override
    public int compareTo(Object another) {
		return compare((ConnectionKey)another);
	}

	@Override
	public String toString() {
		// The cache stays valid because every field it is built from is final.
		if (null == cachedString) {
			cachedString = String.format(Locale.US, "%d.%s.%s:%s", port, name, path, hostOf(url));
		}
		return cachedString;
	}

	public final String hostOf(String url) {
		String host = "";
		try {
			// Any exception while parsing is swallowed, and the empty string is returned instead.
			host = Uri.parse(url).getHost();
		} catch (Exception ignored) {
		}
		return host;
	}

	/**
	 * Comparison is by string, so ports order by text, not number: "10.…" sorts before "9.…"
	 * because '1' is less than '9'.
	 */
	public int compare(ConnectionKey another) {
		return this.toString().compareTo(another.toString());
	}

	public static final Parcelable.Creator<ConnectionKey> CREATOR = new Parcelable.Creator<ConnectionKey>() {
		@Override
		public ConnectionKey createFromParcel(Parcel in) {
			return new ConnectionKey(in);
		}

		@Override
		public ConnectionKey[] newArray(int size) {
			return new ConnectionKey[size];
		}
	};
}
