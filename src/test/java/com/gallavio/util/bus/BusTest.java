/*
 * Checks that the bus delivers a message only to handlers registered for its exact BusMessage
 * subclass. Registration goes through BusService, and a Ping is sent through Bus.getInstance().
 * RecordingHandler records the delivering thread and counts calls. A caller-thread handler must
 * already have run when sendMessage returns, while a separate-thread handler is awaited through
 * its latch.
 */
package com.gallavio.util.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    static class Ping extends BusMessage {
    }

    static class Pong extends BusMessage {
    }

    /**
     * The fields are volatile because a separate-thread handler writes them on another thread
     * while the test thread reads them.
     */
    static class RecordingHandler implements BusMessageHandler {
        final boolean separateThread;
        /**
         * A count of one lets the test block until the first delivery arrives.
         */
        final CountDownLatch received = new CountDownLatch(1);
        volatile Thread thread;
        volatile int count;

        RecordingHandler(boolean separateThread) {
            this.separateThread = separateThread;
        }

        @Override
        public boolean runOnSeparateThread() {
            return separateThread;
        }

        @Override
        public void receiveMessage(BusMessage message) {
            thread = Thread.currentThread();
            count++;
            received.countDown();
        }
    }

    @Test
    public void messageReachesTheHandlersOfItsClassOnTheThreadEachAsksFor() throws Exception {
        RecordingHandler callerThread = new RecordingHandler(false);
        RecordingHandler separateThread = new RecordingHandler(true);
        RecordingHandler otherClass = new RecordingHandler(false);
        BusService.registerMessageHandler(Ping.class, callerThread);
        BusService.registerMessageHandler(Ping.class, separateThread);
        BusService.registerMessageHandler(Pong.class, otherClass);

        Bus.getInstance().sendMessage(new Ping());

        // This is checked with no waiting, so a caller-thread handler must be called before
        // sendMessage returns.
        assertEquals(1, callerThread.count);
        assertEquals(Thread.currentThread(), callerThread.thread);
        // Waits up to five seconds; if the delivery never comes, await returns false and the test
        // fails.
        assertTrue(separateThread.received.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), separateThread.thread);
        // The Pong handler sees nothing, so dispatch goes by the message's class.
        assertEquals(0, otherClass.count);

        BusService.unregisterMessageHandler(Ping.class, callerThread);
        BusService.sendMessage(new Ping());
        // Still 1 after a second Ping, so unregistering stops delivery to that handler.
        assertEquals(1, callerThread.count);
        // Undoes the remaining registrations this test made.
        BusService.unregisterMessageHandler(Ping.class, separateThread);
        BusService.unregisterMessageHandler(Pong.class, otherClass);
    }
}
