// Replacement for the video SDK's SRT reader, from a file or an address.
package com.easefun.polyvsdk.srt;

import com.easefun.polyvsdk.net.PolyvNetWorker;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolyvSRTReader {
    private static final Pattern TIME = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    public static PolyvSRTItemList readFromFile(String path) throws IOException {
        return parse(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    public static PolyvSRTItemList readFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(url + " response code " + connection.getResponseCode());
            }
            return parse(PolyvNetWorker.read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    /** Each block: an optional number, a time line, then its text lines. */
    static PolyvSRTItemList parse(String text) throws IOException {
        PolyvSRTItemList list = new PolyvSRTItemList();
        for (String block : text.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = TIME.matcher(lines[i]);
                if (!m.find()) continue;
                StringBuilder lineText = new StringBuilder();
                for (int j = i + 1; j < lines.length; j++) {
                    if (lineText.length() > 0) lineText.append('\n');
                    lineText.append(lines[j].trim());
                }
                list.add(new PolyvSRTItemVO(millis(m, 1), millis(m, 5), lineText.toString()));
                break;
            }
        }
        if (list.isEmpty() && !text.trim().isEmpty()) throw new IOException("not an SRT text");
        Collections.sort(list, new Comparator<PolyvSRTItemVO>() {
            @Override
            public int compare(PolyvSRTItemVO a, PolyvSRTItemVO b) {
                return Integer.compare(a.getStart(), b.getStart());
            }
        });
        return list;
    }

    private static int millis(Matcher m, int group) {
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
