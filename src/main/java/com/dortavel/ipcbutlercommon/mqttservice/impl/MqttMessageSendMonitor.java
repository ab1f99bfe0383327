/*
 * Takes publish results that MqttMessageSender puts into incomingQueue and waits up to one second
 * for each. An unfinished pair goes back to the tail, so the queue is scanned round robin and one
 * slow publish does not hold up the others. Finished publishes are settled through
 * MqttServiceContext, which holds the callbacks, the delivery futures and the resend buffer. The
 * loop runs until its thread is interrupted.
 */
package com.dortavel.ipcbutlercommon.mqttservice.impl;

import com.dortavel.ipcbutlercommon.mqttservice.context.MqttServiceContext;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MessageFuturePair;
import com.dortavel.ipcbutlercommon.mqttservice.entity.MqttPersistentMessage;

import io.netty.util.concurrent.Future;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Waits for each publish: on success runs the success callback and completes the message's
 * MqttDeliveryFuture; on failure runs the failure callback, fails the future and puts the message
 * back for resend.
 */
public class MqttMessageSendMonitor implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(MqttMessageSendMonitor.class);

    /**
     * The longest wait for one future on each visit; a pair that needs longer is looked at again
     * after the rest of the queue.
     */
    private static final long WAIT_MILLIS = 1000L;

    private final MqttServiceContext mqttServiceContext;

    private final BlockingQueue<MessageFuturePair> incomingQueue;

    private final int incomingQueueWarningThreshold;

    public MqttMessageSendMonitor(MqttServiceContext mqttServiceContext, BlockingQueue<MessageFuturePair> incomingQueue,
                                  int incomingQueueWarningThreshold) {
        this.mqttServiceContext = mqttServiceContext;
        this.incomingQueue = incomingQueue;
        this.incomingQueueWarningThreshold = incomingQueueWarningThreshold;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                MessageFuturePair pair = incomingQueue.take();
                // The size is read after take: with a threshold of 100, a warning appears when 101
                // or more pairs are still waiting.
                if (incomingQueue.size() > incomingQueueWarningThreshold) {
                    log.warn("Incoming queue has [{}] messages which is more than threshold [{}]",
                            incomingQueue.size(), incomingQueueWarningThreshold);
                }
                Future<?> future = pair.getFuture();
                // await returns false when the 1000 ms wait runs out without a result; a true
                // return means the future completed either way.
                if (!future.await(WAIT_MILLIS)) {
                    // still in flight, look again later
                    incomingQueue.put(pair);
                    continue;
                }
                MqttPersistentMessage message = pair.getMessage();
                UUID id = message.getId();
                if (future.isSuccess()) {
                    // The success callback gets null, since a publish has no result value, and
                    // runs before the delivery future completes.
                    mqttServiceContext.getSuccessCallback(id).ifPresent(callback -> callback.accept(null));
                    mqttServiceContext.resolveFutureSuccess(id);
                } else {
                    log.debug("publish of [{}] to [{}] failed, resend it.", message.getMessageId(), message.getTopic());
                    // The failure callback gets the same cause that the delivery future is failed
                    // with just after.
                    mqttServiceContext.getFailureCallback(id).ifPresent(callback -> callback.accept(future.cause()));
                    // Kept for resend before the future fails, so whoever sees the failure finds it there.
                    mqttServiceContext.saveForResend(message);
                    mqttServiceContext.resolveFutureFailed(id, future.cause());
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so the while condition ends the loop.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Any other exception is logged and the loop goes on with the next pair; the
                // current pair is not put back.
                log.error("mqtt message send monitor error.", e);
            }
        }
    }
}
