package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the shop's download server, GET /download/NAME (the files the Version records'
 * filepath names; DownloadUpdateService, DownloadWifiService): the file of that name in
 * stubs/server/download, whole (200), or for "Range: bytes=FROM-TO" that part (206, as the
 * block downloaders ask); 416 for a range outside the file; other names get 404.
 */
public final class DownloadApi {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private DownloadApi() {
	}

	static void register(Routes routes) {
		File[] files = StubServer.DIR.resolve("download").toFile().listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			routes.get("/download/" + file.getName(), req -> serve(req, file));
		}
	}

	static Reply serve(Req req, File file) throws IOException {
		byte[] all = Files.readAllBytes(file.toPath());
		String range = req.header("Range");
		if (range == null) {
			return Reply.bytes(200, all, Map.of("Accept-Ranges", "bytes"));
		}
		Matcher matcher = RANGE.matcher(range.trim());
		int from = -1;
		int to = all.length - 1;
		if (matcher.matches() && !matcher.group(1).isEmpty()) {
			from = Integer.parseInt(matcher.group(1));
			if (!matcher.group(2).isEmpty()) {
				to = Math.min(to, Integer.parseInt(matcher.group(2)));
			}
		} else if (matcher.matches() && !matcher.group(2).isEmpty()) {
			from = Math.max(0, all.length - Integer.parseInt(matcher.group(2)));
		}
		if (from < 0 || from > to) {
			return Reply.bytes(416, new byte[0], Map.of("Content-Range", "bytes */" + all.length));
		}
		return Reply.bytes(206, Arrays.copyOfRange(all, from, to + 1),
				Map.of("Content-Range", "bytes " + from + "-" + to + "/" + all.length, "Accept-Ranges", "bytes"));
	}
}
