/*
 * serve maps the request path's last name to a file in VCmsFileCache.savePath and treats its first
 * HEADER_SIZE bytes as outside the media, so every offset, length and Content-Range counts media
 * bytes only. It answers one byte range from a Range header of the form bytes=a-b, bytes=a- or
 * bytes=-n, or the whole media when there is none, streaming from a FileInputStream opened past
 * the header.
 */
package com.welritro.aptifun.videoplayer;

import com.welritro.cms.front.and.core.VCmsFileCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves downloaded media to the player on this device: /<file>?<key>_xvx_<size> is the file of
 * that name in the save path, less its header, with byte ranges.
 */
public class StreamServer extends NanoHTTPD {
	/** Bytes at the start of a downloaded file that are not media (the fragment counts them too). */
	public static final int HEADER_SIZE = 20;

	public StreamServer(int port) {
		super(port);
	}

	@Override
	public Response serve(IHTTPSession session) {
		File file = new File(VCmsFileCache.savePath, new File(session.getUri()).getName());
		// A missing file has length 0, so this is negative and falls to the 404 below.
		long length = file.length() - HEADER_SIZE;
		if (!file.isFile() || length < 0) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
		}
		String mime = getMimeTypeForFile(file.getName());
		long start = 0;
		long end = length - 1;
		String range = session.getHeaders().get("range");
		boolean partial = range != null && range.startsWith("bytes=");
		try {
			if (partial) {
				// The limit 2 keeps an empty end, so "200-" splits into "200" and "".
				String[] bounds = range.substring("bytes=".length()).split("-", 2);
				if (bounds[0].isEmpty()) {
					// Suffix form, the last n bytes: with 1000 media bytes, bytes=-100 gives 900
					// to 999.
					start = Math.max(0, length - Long.parseLong(bounds[1]));
				} else {
					start = Long.parseLong(bounds[0]);
					if (bounds.length > 1 && !bounds[1].isEmpty()) {
						end = Math.min(end, Long.parseLong(bounds[1]));
					}
				}
				// Answered as 416 with the media length in Content-Range.
				if (start >= length || start > end) {
					Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
					response.addHeader("Content-Range", "bytes */" + length);
					return response;
				}
			}
			InputStream in = new FileInputStream(file);
			// skip may stop short, so it repeats; for bytes=200- it passes 220 file bytes and
			// sends 800.
			long toSkip = HEADER_SIZE + start;
			while (toSkip > 0) {
				toSkip -= in.skip(toSkip);
			}
			Response response = newFixedLengthResponse(partial ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
					mime, in, end - start + 1);
			response.addHeader("Accept-Ranges", "bytes");
			if (partial) {
				response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
			}
			return response;
		} catch (NumberFormatException | IOException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
		}
	}
}
