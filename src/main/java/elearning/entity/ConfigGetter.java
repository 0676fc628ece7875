/*
 * Picks the raw config XML for a school type. It builds a resource name from the type and resolves
 * it through reflection on R.raw, falling back to the resource named config.
 */
package elearning.entity;

import android.content.Context;

import com.feifanuniv.elearningmain.R;

import elearning.App;
import elearning.config.AppConfig;

import java.io.InputStream;
import java.lang.reflect.Field;

public class ConfigGetter implements AppConfig.ConfigXmlInputStreamGetter{
	
	@Override
	public InputStream getConfigXmlInputStreamBySchoolType(Context context,
                                                           App.SchoolType schoolType) {
		return getConfigBySchool(context, schoolType);
	}

	private InputStream getConfigBySchool(Context context,
                                          App.SchoolType schoolType) {
		// For example, a school type named ABC gives config_abc.
		final String id = "config_" + schoolType.name().toLowerCase();
		int resId = getId(id);
		return context.getResources().openRawResource(resId);
	}

	// Looks up a raw resource id by name, falling back to the default "config" resource.
	private int getId(String name) {
		Class<R.raw> cls = R.raw.class;
		// Stays 0 if neither field is found, and openRawResource then throws
		// Resources.NotFoundException.
		int resId = 0;
		try {
			Field field = cls.getDeclaredField(name);
			resId = field.getInt(null);
		} catch (NoSuchFieldException e) {
			try {
				Field field = cls.getDeclaredField("config");
				resId = field.getInt(null);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	
}
