/*
 * Holds a public list of Double values, null until someone assigns it.
 */
package com.tencent.turing;

import java.util.List;

public class DoubleListData
{
    public List<Double> values;
}
