/*
 * Sets the reader's default package and points the SDK home folder at a path on the SD card when
 * the class loads, then calls init().
 */
package elearning;

import com.elnoren.util.ConstantModule;

import java.io.File;

import org.geometerplus.android.fbreader.api.FBReaderIntents;

import utils.main.localserver.msf.config.ResourceFactory;

public class CApplication extends MApplication {
    static {
        // static initializers
        FBReaderIntents.DEFAULT_PACKAGE = "edu.www.zgdz";
        // Copies the package name set on the line above, so the two assignments must stay in this
        // order.
        ConstantModule.packageName = FBReaderIntents.DEFAULT_PACKAGE;
        ConstantModule.homeFolder = new File(ResourceFactory.BASE_PATH_ON_SDCARD+"/elnoren/sdk");
        init();
    }
}
