/*
 * Background worker that drains ChatMessageManager's queue of grouped messages. Each group of num
 * items becomes num separate copies, numbered 1 to num, which are added to the chat history one by
 * one. The worker sleeps on the manager's lock while the queue is empty, and handleMessages or
 * clear wakes it. It shares the running, waiting and pendingGroups fields with the manager.
 */
package com.quavatro.core.feature;

import com.quavatro.data.model.room.PublicMessage;

import java.util.ArrayList;
import java.util.List;

final class ChatMessageLoop implements Runnable {

    final ChatMessageManager manager;

    ChatMessageLoop(ChatMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            while (manager.running) {
                if (manager.pendingGroups.size() <= 0) {
                    try {
                        synchronized (manager.lock) {
                            // Checked again under the lock so that a group queued between the
                            // first check and wait is not slept through.
                            if (manager.pendingGroups.size() <= 0) {
                                manager.waiting = true;
                                manager.lock.wait();
                            }
                        }
                    } catch (Exception e) {
                        // An interrupted or failed wait is printed and the loop simply checks
                        // running again.
                        e.printStackTrace();
                    }
                }

                List<PublicMessage> groups;
                synchronized (manager.pendingGroups) {
                    // Works on a copy so the queue's monitor is not held while the copies are
                    // added.
                    groups = new ArrayList<>(manager.pendingGroups);
                }

                // leaves the whole pass as soon as the manager stops running
                drain:
                for (PublicMessage message : groups) {
                    for (int i = 0; i < message.num; i++) {
                        if (!manager.running) {
                            break drain;
                        }

                        // A group with num 3 yields clones numbered 1, 2 and 3, added 2 ms apart.
                        PublicMessage three = message.clone();
                        three.num = i + 1;
                        manager.addMessage(three);

                        try {
                            Thread.sleep(2);
                        } catch (Exception e) {
                        }
                    }

                    synchronized (manager.pendingGroups) {
                        // A group leaves the queue only after all of its copies are added;
                        // stopping partway through skips this step.
                        manager.pendingGroups.remove(message);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure ends the worker and marks the manager stopped, so the next grouped
            // message starts a new thread.
            manager.running = false;
        }
    }
}
