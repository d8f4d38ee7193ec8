package com.pelronix.embedded.SubView;

/**
 * Drawing features the native side may ask about (it sends the ordinal): offscreen canvases 0,
 * slots 1, text blur 2, text stroke 3. The Java canvas supports none of them.
 */
public enum EPxDrawCapabilitySupportType {
    EPxDrawCapabilitySupportCanvas,
    EPxDrawCapabilitySupportSlot,
    EPxDrawCapabilitySupportTextBlur,
    EPxDrawCapabilitySupportTextStroke
}
