/* Stand-in for the Yuntongxun ECSDK's ECDeskManager (the SDK is not served by any registry): the customer
   service desk manager; the app only fetches it (SDKCoreHelper.getECDeskManager). */
package com.yuntongxun.ecsdk;

/**
 * Has no methods, unlike the real SDK's desk manager.
 */
public class ECDeskManager {

    ECDeskManager() {
    }
}
