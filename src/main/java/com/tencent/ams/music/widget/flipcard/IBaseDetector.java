package com.tencent.ams.music.widget.flipcard;

/**
 * A source of the flip card's rotation, started and stopped by the card.
 */
public interface IBaseDetector {
    void start();

    void stop();

    void destroy();
}
