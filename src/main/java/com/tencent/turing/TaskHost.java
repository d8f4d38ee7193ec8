/*
 * Owns a map of tasks keyed by task id. The constructor creates the map and then calls initTasks,
 * where subclasses fill it through addTask.
 */
package com.tencent.turing;

import java.util.HashMap;

public abstract class TaskHost {

  protected abstract void initTasks();

  private TaskMap taskHolder;

  public class TaskMap {

    private HashMap<Integer, TuringTask> tasks;

    public TaskMap() {
      tasks = new HashMap<Integer, TuringTask>();
    }

    public void addTask(TuringTask task) {
      // Null tasks are ignored, and the first task for an id wins; later tasks with the same id
      // are dropped.
      if (task != null && !tasks.containsKey(task.getTaskId())) {
        tasks.put(task.getTaskId(), task);
      }
    }

    /**
     * Returns the live map, so changes made by callers bypass addTask's checks.
     */
    public HashMap<Integer, TuringTask> getTasks() {
      return tasks;
    }
  }

  public TaskMap getTaskHolder() {
    return taskHolder;
  }

  public TaskHost() {
    taskHolder = new TaskMap();
    // Runs inside this constructor, before a subclass's own field initializers and constructor
    // body, so initTasks must not depend on them.
    initTasks();
  }
}
