/*
 * Checks that PostThread reports both a refused connection and a connection that never answers to
 * its handler. Two loopback sockets serve as targets: one stays open but never accepts, and one is
 * closed so its port refuses. Each PostThread runs on its own thread, and the handler on the main
 * looper records each message's what and obj as a string.
 */
package com.cynelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostThreadTest extends AppTestCase {

    /** A server that never answers gives "ConnectionTimeout", a refused connection "FailConnect". */
    @Test
    public void timeoutAndFailureReachTheHandler() throws Exception {
        final List<Object> replies = new ArrayList<Object>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what + " " + msg.obj);
            }
        };
        // A backlog of 5 lets the connection complete at the socket level without any accept, so
        // the post then waits for a reply that never comes.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        ServerSocket closed = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // Closing the socket frees its port, so a connection attempt to that port is refused.
        closed.close();

        PostThread refused = new PostThread();
        refused.params = new HashMap<String, String>();
        refused.handler = handler;
        refused.url = "http://127.0.0.1:" + closed.getLocalPort() + "/jrzh/mobile/member/login";
        new Thread(refused).start();
        PostThread slow = new PostThread();
        slow.params = new HashMap<String, String>();
        slow.handler = handler;
        slow.url = "http://127.0.0.1:" + silent.getLocalPort() + "/jrzh/mobile/member/login";
        new Thread(slow).start();

        // Idling delivers the handler's messages; the 90-second limit leaves room for the slow
        // post to time out.
        long end = System.currentTimeMillis() + 90000;
        while (replies.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        silent.close();
        // The order matters: the refusal must arrive before the timeout.
        assertEquals("[2016 FailConnect, 2016 ConnectionTimeout]", replies.toString());
    }
}
