package com.lab.backdown.example;

import com.lab.backdown.Downloader;

/**
 * Does the game engine's part: starts a download and polls the progress until every file is
 * settled. Arguments: localRoot remoteRoot recordPath name:size [name:size ...]
 */
public class DownloadExample {
    public static void main(String[] args) throws InterruptedException {
        int count = args.length - 3;
        String[] names = new String[count];
        long[] sizes = new long[count];
        for (int i = 0; i < count; i++) {
            int colon = args[i + 3].lastIndexOf(':');
            names[i] = args[i + 3].substring(0, colon);
            sizes[i] = Long.parseLong(args[i + 3].substring(colon + 1));
        }
        Downloader downloader = new Downloader();
        downloader.downloadFiles(args[0], args[1], names, sizes, args[2]);
        long size;
        do {
            Thread.sleep(200);
            size = downloader.getDownSize();
            System.out.println("downloaded " + size + " bytes, " + downloader.getDownIdx() + " of " + count + " files settled");
        } while (downloader.getDownIdx() < count);
        downloader.clear();
    }
}
