/*
 * Supplies, from create, a new TuringShark built with a null argument.
 */
package com.tencent.turing;

public final class DefaultInfoFactory extends LazyValue<TuringShark>
{
    @Override
    public TuringShark create()
    {
        return new TuringShark(null);
    }
}
