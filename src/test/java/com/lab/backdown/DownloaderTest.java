/*
 * Runs Downloader against a local HTTP server that serves files from a temporary remote folder,
 * then compares the local copies and the record file. Requests under /held/ block on a fair
 * semaphore, so a test can freeze downloads part-way and release them later in a known order,
 * while held counts how many have arrived. finish polls getDownIdx as an engine would until every
 * file is settled. It then reads the comma-separated record and calls clear.
 */
package com.lab.backdown;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File remote;
    private File local;
    private File record;
    private HttpServer server;
    /**
     * A cached pool gives each request its own thread, so requests blocked under /held/ never
     * starve the others.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Requests under /held/ wait for a permit, first come first served. */
    private final Semaphore answers = new Semaphore(0, true);
    /**
     * Counted before the request blocks, so waitForHeld can tell how many requests are parked on
     * the semaphore.
     */
    private final AtomicInteger held = new AtomicInteger();

    @Before
    public void serveRemoteFolder() throws Exception {
        remote = tmp.newFolder("remote");
        local = new File(tmp.getRoot(), "local");
        record = new File(tmp.getRoot(), "records/record.txt");
        // Port 0 lets the system pick a free port; start reads it back from getAddress when
        // building the remote root.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().startsWith("/held/")) {
                held.incrementAndGet();
                // Fairness hands permits to waiting requests in arrival order, which clearStops
                // relies on to free the ten old requests before the new one.
                answers.acquireUninterruptibly();
            }
            // Like many web servers, it takes no encoded slash (%2F) for a folder.
            File file = exchange.getRequestURI().getRawPath().contains("%2F") ? remote
                    : new File(remote, exchange.getRequestURI().getPath());
            // A missing file gets 404 and an empty body; -1 tells the server there is no body. For
            // example "missing.txt" yields 404 with length -1.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private byte[] put(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes repeatable; two files of equal size get identical
        // content.
        new Random(size).nextBytes(bytes);
        File file = new File(remote, name);
        // Creates folders such as sub/ or held/ that a name may contain.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    private Downloader start(String[] names, long[] sizes) {
        Downloader downloader = new Downloader();
        downloader.downloadFiles(local.getPath(), "http://127.0.0.1:" + server.getAddress().getPort(), names, sizes,
                record.getPath());
        return downloader;
    }

    /** Downloads as the engine does and returns the sorted names recorded once idx reaches the count. */
    private String[] download(String[] names, long[] sizes) throws Exception {
        return finish(start(names, sizes), names);
    }

    private String[] finish(Downloader downloader, String[] names) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds, calling getDownSize each round just as
        // the engine's polling loop does.
        for (int i = 0; i < 1000 && downloader.getDownIdx() < names.length; i++) {
            downloader.getDownSize();
            Thread.sleep(10);
        }
        assertEquals(names.length, downloader.getDownIdx());
        // The record is one line of names joined by commas; sorting makes the comparison
        // independent of the order files finished in.
        String[] recorded = new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8).split(",");
        Arrays.sort(recorded);
        downloader.clear();
        return recorded;
    }

    @Test
    public void downloadsEveryFileAndRecordsItsName() throws Exception {
        // The names cover a 1.5 MiB file (1536 * 1024 bytes), a space that must be URL-encoded, a
        // subfolder, and a one-byte file.
        String[] names = {"big.bin", "a.txt", "with space.txt", "sub/c.bin", "d.bin", "e.bin"};
        int[] sizes = {1536 * 1024, 10, 20, 300, 4000, 1};
        byte[][] contents = new byte[names.length][];
        long[] given = new long[names.length];
        for (int i = 0; i < names.length; i++) {
            contents[i] = put(names[i], sizes[i]);
            given[i] = sizes[i];
        }
        String[] expected = names.clone();
        Arrays.sort(expected);
        assertArrayEquals(expected, download(names, given));
        for (int i = 0; i < names.length; i++) {
            assertArrayEquals(names[i], contents[i], Files.readAllBytes(new File(local, names[i]).toPath()));
        }
    }

    private void waitForHeld(int count) throws InterruptedException {
        // Waits up to 500 rounds of 10 ms and then asserts the exact count, so too many arrivals
        // fail as well as too few.
        for (int i = 0; i < 500 && held.get() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, held.get());
    }

    @Test
    public void clearStopsTheBatchesSoTheNextDownloadRecordsOnlyItsOwn() throws Exception {
        String[] old = new String[20];
        long[] sizes = new long[old.length];
        for (int i = 0; i < old.length; i++) {
            old[i] = "held/" + i;
            sizes[i] = put(old[i], 10).length;
        }
        Downloader first = start(old, sizes);
        waitForHeld(10); // each of the ten batches waits for its first file
        // Copied before clear so these batch threads can still be joined afterwards.
        List<Thread> batches = new ArrayList<>(SimpleDown.threadList);
        first.clear();
        put("held/new.txt", 10);
        String[] names = {"held/new.txt"};
        Downloader second = start(names, new long[]{10});
        // The new download's first request is the eleventh parked one and queues behind the ten
        // old ones.
        waitForHeld(11);
        // Ten permits go to the ten old requests that queued first; the new download's request
        // stays blocked.
        answers.release(10);
        // Joining the stopped batches before releasing the new request lets anything they would
        // write happen first, so the final check shows whether clear kept them out of the record.
        for (Thread batch : batches) {
            batch.join(5000);
        }
        answers.release();
        // Only the second download's single name may appear in the record.
        assertArrayEquals(names, finish(second, names));
    }

    @Test
    public void wrongSizeAndMissingFilesAreSettledButNotRecorded() throws Exception {
        put("ok.txt", 10);
        put("wrong.txt", 10);
        // wrong.txt is served with 10 bytes but claimed as 99, and missing.txt gets 404; both
        // still count toward getDownIdx, yet only ok.txt is recorded.
        assertArrayEquals(new String[]{"ok.txt"},
                download(new String[]{"ok.txt", "wrong.txt", "missing.txt"}, new long[]{10, 99, 5}));
    }
}
