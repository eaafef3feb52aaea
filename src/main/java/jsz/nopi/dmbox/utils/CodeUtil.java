/*
 * Only launches QRCodeActivity from the given context; the intent carries no data.
 */
package jsz.nopi.dmbox.utils;

import android.content.Context;
import android.content.Intent;

import jsz.nopi.dmbox.activity.QRCodeActivity;

public class CodeUtil {

    //  打开二维码界面，由它生成、保存并分享二维码
    public static void setCode(Context context) {
        context.startActivity(new Intent(context, QRCodeActivity.class));
    }
}
