/*
 * Builds a new TouchDispatcher each time create() is called; LazyValue2 decides when that happens.
 */
package com.tencent.turing;

final class EngineFactory extends LazyValue2<TouchDispatcher> {

  @Override
  protected TouchDispatcher create() {
    return new TouchDispatcher();
  }
}
