package com.pelronix.embedded.SubView.Canvas;

public interface IPxCanvasUpdateListener {
    void OnNeedUpdate();
}
