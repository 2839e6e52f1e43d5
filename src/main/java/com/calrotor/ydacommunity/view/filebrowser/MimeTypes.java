package com.calrotor.ydacommunity.view.filebrowser;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps file extensions to mime types and icon resources, with keys stored lower-cased.
 */
public class MimeTypes {
	private Map<String, String> mMimeTypes = new HashMap<String, String>();

	private Map<String, Integer> mIcons = new HashMap<String, Integer>();

	/**
	 * Adds a mime type to the known types.
	 *
	 * @param type the mime type.
	 * @param extension the file extension.
	 */
	public void put(String type, String extension, int icon) {
		put(type, extension);
		mIcons.put(extension, icon);
	}

	/**
	 * Adds a mime type to the known types.
	 *
	 * @param type the mime type.
	 * @param extension the file extension.
	 */
	public void put(String type, String extension) {

		mMimeTypes.put(extension.toLowerCase(), type);
	}

	/**
	 * Gets the mime type used for files.
	 * 
	 * @param filename the name of the file.
	 * @return a mime type, always returns something even if it's *.
	 */
	public String getMimeType(String filename) {
		String extension = FileUtils.getExtension(filename);
		String mimetype;

		if (extension.length() > 0) {
			// The first character of the extension is dropped before the platform lookup. The
			// local table is used only when the platform has no type.
			mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));

			if (mimetype != null) {
				return mimetype;
			}
		}

		// Lower-cased so the lookup matches keys stored by put.
		extension = extension.toLowerCase();
		mimetype = mMimeTypes.get(extension);

		if (mimetype == null) {
			// Unknown or missing extensions fall back to the wildcard type, so the result is never
			// null.
			mimetype = "*/*";
		}

		return mimetype;
	}

	public int getIcon(String mimetype) {
		Integer iconResId = mIcons.get(mimetype);

		return iconResId == null ? 0 : iconResId;
	}
}
