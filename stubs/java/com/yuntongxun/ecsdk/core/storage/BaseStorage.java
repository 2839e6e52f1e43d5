/* Stand-in for the Yuntongxun ECSDK's core.storage.BaseStorage (the SDK is not served by any registry):
   the base class of the SDK's table stores; each store keeps the DbSession it writes through. */
package com.yuntongxun.ecsdk.core.storage;

public abstract class BaseStorage {
}
