/*
 * Holds one dispatch entry: a category and label fixed at construction, plus a priority and retry
 * count that start at zero and can change through the setters or directly from code in the same
 * package, since the fields are package-private.
 */
package com.belmeno.mgpa.gradish;

public class DispatchItem {

    DispatchManager.Category category;
    String label;
    int priority;
    int retryCount;

    public DispatchItem(DispatchManager.Category category, String label) {
        this.category = category;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public DispatchManager.Category getCategory() {
        return category;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
