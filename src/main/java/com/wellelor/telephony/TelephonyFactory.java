/*
 * Picks a BoyTelephony implementation for the running device. getBoyTelephony first prefers
 * TelephonyTools when a given package is installed with a version code above a threshold.
 * Otherwise it matches the lowercased Build.MODEL against a fixed list of models. Only if none
 * match does it use the chipset family reported by catHardware, which reads Build.HARDWARE and
 * then /proc/cpuinfo. catHardware also sets the static mIs6589x flag that the pre-Lollipop MTK
 * branch reads later. For most chipset families the candidate is kept only if isEffManager()
 * returns true; otherwise DefaultTelephony is returned.
 */
package com.wellelor.telephony;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.wellelor.telephony.manufacturer.DualSimTelephonyHMNote2;
import com.wellelor.telephony.manufacturer.DualSimTelephonyHisilicon;
import com.wellelor.telephony.manufacturer.DualSimTelephonyHornor4A;
import com.wellelor.telephony.manufacturer.DualSimTelephonyHornor5C;
import com.wellelor.telephony.manufacturer.DualSimTelephonyK31T3;
import com.wellelor.telephony.manufacturer.DualSimTelephonyK50T5;
import com.wellelor.telephony.manufacturer.DualSimTelephonyLeadcore;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMI4C;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMI4S;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMI5;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK2;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMTK5;
import com.wellelor.telephony.manufacturer.DualSimTelephonyMarvell;
import com.wellelor.telephony.manufacturer.DualSimTelephonyQaulcomn;
import com.wellelor.telephony.manufacturer.DualSimTelephonySumsung;
import com.wellelor.telephony.manufacturer.DualSimTelephonySumsung2;
import com.wellelor.telephony.manufacturer.DualSimTelephonyZTEN928DT;
import com.wellelor.telephony.reflex.TelephonyTools;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * Model and hardware strings are lowercased in English, whatever the device's locale, and matched
 * against lowercase ASCII literals.
 */
public class TelephonyFactory {

    /**
     * Substring looked for in each /proc/cpuinfo line; the match is case-sensitive.
     */
    private final static String HARDWARE = "Hardware";
    private final static String FILE_NAME = "/proc/cpuinfo";

    /**
     * Chipset family tokens that catHardware returns and getBoyTelephony compares with equals.
     * QAULCOMN is uppercase unlike the others, which works because both sides use the same
     * constant.
     */
    private final static String MTK = "mtk";
    private final static String MTK2 = "mtk2";
    private final static String QAULCOMN = "MSM";
    private final static String MARVELL = "marvell";
    private final static String LEADCORE = "leadcore";
    private final static String HISILICON = "hisilicon";
    private final static String SUMSUNG = "sumsung";
    private final static String SUMSUNG2 = "sumsung2";

    /**
     * These are matched case-sensitively against raw cpuinfo lines, which are not lowercased
     * first.
     */
    private final static String MTK_CPU_NAME = "MT";
    private final static String QAULCOMN_CPU_NAME = "MSM8x25";
    /**
     * The installed version must be strictly greater than BOY_TELEPHONE_MIN_VERSION: version code
     * 59 does not qualify, 60 does.
     */
    private static final String BOY_TELEPHONE_PACKAGE = "com.wellelor.dialer";
    private static final int BOY_TELEPHONE_MIN_VERSION = 59;

    /**
     * Set to true by catHardware when "mt6589" appears and never reset here, so it stays true for
     * later calls in the same process.
     */
    private static boolean mIs6589x = false;

    public static BoyTelephony getBoyTelephony(Context context) {
        // If the package is absent, queryAvailableEngines returns false and the && short-circuits,
        // so the version is never read.
        if (queryAvailableEngines(context, BOY_TELEPHONE_PACKAGE)
                && getBoyTelephoneVersion(context, BOY_TELEPHONE_PACKAGE) > BOY_TELEPHONE_MIN_VERSION) {
            return new TelephonyTools(context);
        }
        // catHardware runs before any model check, even when a model later matches, so its
        // mIs6589x side effect happens on every call that gets past the package check.
        String hardware = catHardware();
        String model = Build.MODEL;

        // A null model returns DefaultTelephony without consulting the detected hardware.
        if (null == model) {
            return new DefaultTelephony(context);
        }

        // Each model is matched as a whole string. "MI 5" becomes "mi 5" and takes the MI5 branch.
        // "MI 5s" matches no entry and falls through to hardware detection.
        model = model.toLowerCase(Locale.ENGLISH);
        if (model.equals("sch-i939i")) {
            return new DualSimTelephonySumsung2(context);
        } else if (model.equals("sch-p709")) {
            return new DualSimTelephonySumsung2(context);
        } else if (model.equals("huawei y300-0000")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("huawei g350-u00")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("huawei g525-u00")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("huawei g520-0000")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("huawei g700-u00")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("huawei g610-u00")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("gt-s7572")) {
            return new DualSimTelephonySumsung(context);
        } else if (model.equals("gt-i9502")) {
            return new DualSimTelephonySumsung2(context);
        } else if (model.equals("lenovo a789")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("opsson d1")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("lenovo p770")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("lenovo a750")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("zte v889s")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("zte v967s")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("zte v956")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("hs-u970")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("la-m2")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("zte n986")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("y511-u00")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("2013022")) {
            return new DualSimTelephonyMTK(context);
        } else if (model.equals("huawei a199")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("huawei c8813dq")) {
            return new DualSimTelephonyQaulcomn(context);
        } else if (model.equals("redmi note 2")) {
            return new DualSimTelephonyHMNote2(context);
        } else if (model.equals("mi-4c")) {
            return new DualSimTelephonyMI4C(context);
        } else if (model.equals("kiw-tl00h")) {
            return new DualSimTelephonyHisilicon(context);
        } else if (model.equals("lenovo k31-t3")) {
            return new DualSimTelephonyK31T3(context);
        } else if (model.equals("zte n928dt")) {
            return new DualSimTelephonyZTEN928DT(context);
        } else if (model.equals("scl-al00") || model.equals("scl-tl00h")) {
            return new DualSimTelephonyHornor4A(context);
        } else if (model.equals("lenovo k50-t5")) {
            return new DualSimTelephonyK50T5(context);
        } else if (model.equals("kiw-al10")) {
            return new DualSimTelephonyHisilicon(context);
        } else if (model.equals("ath-al00")) {
            return new DualSimTelephonyHornor4A(context);
        } else if (model.equals("mi 4s")) {
            return new DualSimTelephonyMI4S(context);
        } else if (model.equals("nem-ul10")) {
            return new DualSimTelephonyHornor5C(context);
        } else if (model.equals("mi 5")) {
            return new DualSimTelephonyMI5(context);
        } else if (null != hardware) {
            if (MTK.equals(hardware)) {
                // Lollipop (API 21) and above always get MTK5, so the mt6589 flag is ignored
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    return new DualSimTelephonyMTK5(context);
                } else {
                    DualSimTelephonyMTK dualSimTelephonyMTK = new DualSimTelephonyMTK(context);
                    // setMT6589x is called only with true, so otherwise the instance keeps
                    // whatever default it has.
                    if (mIs6589x) {
                        dualSimTelephonyMTK.setMT6589x(mIs6589x);
                    }
                    return dualSimTelephonyMTK;
                }
            } else if (MTK2.equals(hardware)) {
                return new DualSimTelephonyMTK2(context);
            } else if (QAULCOMN.equals(hardware)) {
                // The candidate is built first and isEffManager decides whether to keep it. If
                // that returns false, it is discarded and a DefaultTelephony is returned instead.
                DualSimTelephonyQaulcomn dualSimTelephonyQaulcomn = new DualSimTelephonyQaulcomn(context);
                return dualSimTelephonyQaulcomn.isEffManager() ? dualSimTelephonyQaulcomn : new DefaultTelephony(context);
            } else if (MARVELL.equals(hardware)) {
                DualSimTelephonyMarvell dualSimTelephonyMarvell = new DualSimTelephonyMarvell(context);
                return dualSimTelephonyMarvell.isEffManager() ? dualSimTelephonyMarvell : new DefaultTelephony(context);
            } else if (LEADCORE.equals(hardware)) {
                DualSimTelephonyLeadcore dualSimTelephonyLeadcore = new DualSimTelephonyLeadcore(context);
                return dualSimTelephonyLeadcore.isEffManager() ? dualSimTelephonyLeadcore : new DefaultTelephony(context);
            } else if (HISILICON.equals(hardware)) {
                DualSimTelephonyHisilicon dualSimTelephonyHisilicon = new DualSimTelephonyHisilicon(context);
                return dualSimTelephonyHisilicon.isEffManager() ? dualSimTelephonyHisilicon : new DefaultTelephony(context);
            } else if (SUMSUNG.equals(hardware)) {
                DualSimTelephonySumsung dualSimTelephonySumsung = new DualSimTelephonySumsung(context);
                return dualSimTelephonySumsung.isEffManager() ? dualSimTelephonySumsung : new DefaultTelephony(context);

            } else if (SUMSUNG2.equals(hardware)) {
                DualSimTelephonySumsung2 dualSimTelephonySumsung2 = new DualSimTelephonySumsung2(context);
                return dualSimTelephonySumsung2.isEffManager() ? dualSimTelephonySumsung2 : new DefaultTelephony(context);
            }
        }
        // Fallback when the model matched nothing and the hardware token is null or not handled
        // above.
        return new DefaultTelephony(context);
    }

    /**
     * Detects the chipset family from Build.HARDWARE, falling back to the
     * "Hardware" line of /proc/cpuinfo. Returns null if nothing matches.
     */
    private static String catHardware() {
        // Both readers are declared outside the try so the finally block can close them.
        FileReader fr = null;
        BufferedReader reader = null;
        try {
            // The order of checks matters. "mt6752" must be tested before the generic "mt" check,
            // since it also contains "mt" and would otherwise map to MTK. For example, "mt6752"
            // gives MTK2, while "mt6589" gives MTK and sets the flag. Any other hardware string
            // containing "mt" also maps to MTK.
            String hardware = Build.HARDWARE.toLowerCase(Locale.ENGLISH);
            if (hardware.contains("pxa1088")) {
                return MARVELL;
            } else if (hardware.contains("mt6752")) {
                return MTK2;
            } else if (hardware.contains("mt")) {
                if (hardware.contains("mt6589")) {
                    mIs6589x = true;
                }
                return MTK;
            } else if (hardware.contains("k3v2oem1")) {
                return HISILICON;
            }
            // Only reached when Build.HARDWARE matched none of the tokens above.
            fr = new FileReader(FILE_NAME);
            reader = new BufferedReader(fr);
            while (true) {
                String text = reader.readLine();
                if (text == null) {
                    break;
                }
                // The first "Hardware" line that matches a family returns at once. Non-matching
                // "Hardware" lines are skipped, and scanning continues to end of file.
                if (text.contains(HARDWARE)) {
                    // The Qualcomm test comes first, so a line containing both "MSM8x25" and "MT"
                    // yields QAULCOMN. The uppercase "MT" test is case-sensitive, while the later
                    // tests lowercase the line.
                    if (text.contains(QAULCOMN_CPU_NAME) || text.contains("MSM8625Q") || text.contains("QCT")
                            || text.toLowerCase(Locale.ENGLISH).contains("qualcomm")) {
                        return QAULCOMN;
                    } else if (text.contains(MTK_CPU_NAME)) {
                        if (text.toLowerCase(Locale.ENGLISH).contains("mt6589")) {
                            mIs6589x = true;
                        }
                        return MTK;
                    } else if (text.toLowerCase(Locale.ENGLISH).contains("leadcore innopower")) {
                        return LEADCORE;
                    } else if (text.toLowerCase(Locale.ENGLISH).contains("k3v2oem1")) {
                        return HISILICON;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its superclass IOException. Both only print
            // and then fall through to the null return.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each close has its own try, so a failure closing one reader does not stop the other
            // from being closed.
            if (null != fr) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null means neither Build.HARDWARE nor any cpuinfo "Hardware" line matched, or reading
        // the file failed.
        return null;
    }

    /**
     * 判断是否存在制定的包
     */
    public static boolean queryAvailableEngines(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            // The returned PackageInfo is discarded, since only whether the lookup throws matters.
            // NameNotFoundException means the package is not installed, giving false.
            manager.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static int getBoyTelephoneVersion(Context context, String packageName) {
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
            // Returns 0 when the package is missing, and 0 never exceeds
            // BOY_TELEPHONE_MIN_VERSION.
            return packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
