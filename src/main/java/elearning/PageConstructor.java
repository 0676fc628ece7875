package elearning;

import elearning.common.framework.ui.CustomActivity;
import elearning.common.framework.ui.page.Page;

public class PageConstructor {
    public Page getPage(int requestCode, CustomActivity activity) {
        // No request code is mapped yet, so every page lookup returns null.
        switch (requestCode) {
        default:
            return null;
        }
    }
}
