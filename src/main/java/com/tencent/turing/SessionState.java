/*
 * Bundles a task queue and an id mapper supplied by the caller. TaskQueue keeps entries in a map
 * keyed by task id plus a FIFO of ids, so lookups go by id while readiness is judged only at the
 * head; both structures change together on enqueue and removal. IdMapper gives each original id a
 * sequential number starting at 1 and returns the same number on repeat calls.
 */
package com.tencent.turing;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SessionState {
    private TaskQueue queue;
    private IdMapper ids;

    public SessionState(TaskQueue queue, IdMapper ids) {
        this.queue = queue;
        this.ids = ids;
    }

    public IdMapper getIds() {
        return this.ids;
    }

    public TaskQueue getQueue() {
        return this.queue;
    }

    public static class TaskQueue {
        private Map<Integer, QueueEntry> tasksById = new HashMap<>();
        private Queue<Integer> order = new LinkedList<>();

        public TaskQueue() {
        }

        public boolean enqueue(QueueEntry entry) {
            if (entry == null) {
                return false;
            }
            // A duplicate task id replaces the mapped entry but is offered to the order queue
            // again, so the id then appears twice in the order.
            this.tasksById.put(Integer.valueOf(entry.getTaskId()), entry);
            return this.order.offer(Integer.valueOf(entry.getTaskId()));
        }

        public QueueEntry removeTask(int taskId) {
            QueueEntry result = null;
            try {
                // The entry leaves the map only if its id was found in the order queue;
                // LinkedList.remove drops just the first occurrence of the id.
                if (this.order.remove(Integer.valueOf(taskId))) {
                    result = this.tasksById.remove(Integer.valueOf(taskId));
                }
            } catch (Throwable th) {
            }
            return result;
        }

        public void markHeadReady() {
            if (!isHeadReady()) {
                // On an empty queue peek returns null, the lookup finds nothing and no entry is
                // marked.
                QueueEntry entry = this.tasksById.get(this.order.peek());
                if (entry != null) {
                    entry.setReady(true);
                }
            }
        }

        public int size() {
            return this.order.size();
        }

        public boolean isHeadReady() {
            QueueEntry entry = this.tasksById.get(this.order.peek());
            return entry != null && entry.isReady();
        }
    }

    public static class IdMapper {
        private Map<Integer, Integer> idMap = new HashMap<>();
        private int nextId;

        public IdMapper() {
        }

        /**
         * Example: a first call with 42 returns 1, a call with 7 returns 2, and a later call with
         * 42 returns 1 again; the counter is never reset.
         */
        public int getOrAssignId(int originalId) {
            if (this.idMap.containsKey(Integer.valueOf(originalId))) {
                return this.idMap.get(Integer.valueOf(originalId)).intValue();
            }
            this.nextId++;
            this.idMap.put(Integer.valueOf(originalId), Integer.valueOf(this.nextId));
            return this.nextId;
        }

        public void releaseId(int mappedId) {
            // The argument is used as the map key, that is, the original id that was passed to
            // getOrAssignId; nextId is not rewound.
            this.idMap.remove(Integer.valueOf(mappedId));
        }

        public int idCount() {
            return this.idMap.size();
        }
    }
}
