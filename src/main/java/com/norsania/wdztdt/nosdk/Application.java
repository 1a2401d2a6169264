/*
 * Process-wide application class; startup is left entirely to CommonApplication.
 */
package com.norsania.wdztdt.nosdk;

import com.selnelia.common.CommonApplication;

public class Application extends CommonApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }
}
