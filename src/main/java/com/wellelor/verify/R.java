package com.wellelor.verify;

public final class R {

    public static final class string {
        public static final int verify_mgr_app_not_enabled_alert_text = 0x7f090049;
        public static final int verify_mgr_app_not_found_alert_text = 0x7f09004a;
        public static final int verify_mgr_button_ok = 0x7f09004b;
        public static final int verify_mgr_cert_invalid_alert_text = 0x7f09004c;
        public static final int verify_mgr_download_url = 0x7f09004d;
        public static final int verify_mgr_invalid_licence_alert_text = 0x7f09004e;
        public static final int verify_mgr_old_version_alert_text = 0x7f09004f;
        public static final int verify_mgr_product_type_alert_text = 0x7f090050;
    }
}
