/*
 * Builds a QR code image as soon as the screen is created. It loads the launcher icon as a logo,
 * has BitmapUtil draw an 800 by 800 code from fixed text with that logo, and lays the code over a
 * background drawable. It then shows the result, saves it to the gallery and, if the save works,
 * opens a share prompt for the saved file. Any exception along the way is only printed.
 */
package jsz.nopi.dmbox.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import jsz.nopi.dmbox.R;
import jsz.nopi.dmbox.utils.BitmapUtil;
import jsz.nopi.dmbox.utils.DownloadImageUtil;
import jsz.nopi.dmbox.utils.ShareFileUtil;

public class QRCodeActivity extends BaseActivity {

    ImageView qr_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);

        qr_image = findViewById(R.id.qr_image);

        //  设置二维码
        setCode();
    }

    /**
     * Runs from onCreate right after qr_image is found, because it writes into that view.
     */
    public void setCode(){
        try {
            //  添加应用的图片
            Bitmap logo = BitmapUtil.gainBitmap(getApplicationContext(), R.drawable.ic_launcher);
            //  生成二维码
            Bitmap bitmap = BitmapUtil.makeQRImage(logo, "https://app-download.example/b000000", 800, 800);
            //  添加背景
            Bitmap background = BitmapUtil.gainBitmap(getApplicationContext(), R.drawable.qr_photo);
            //  合并
            Bitmap bmp = BitmapUtil.addBackground(bitmap,background);

            // A null result leaves the image view empty, but the code still goes on to the save
            // call below.
            if (bmp != null) {
                qr_image.setImageBitmap(bmp);
            }

            //  保存图片到相册
            if (DownloadImageUtil.saveImageToGallery(QRCodeActivity.this, bmp, "DM盒子APP二维码.jpg") == 1) {
                // The share path is the external storage root plus a folder and the same file name
                // given to the saver. That folder and name must match where the file is written,
                // or the share will point at nothing.
                Toast.makeText(QRCodeActivity.this,"已保存到相册",Toast.LENGTH_SHORT).show();

                //  自动弹出Intent 选择分享
                ShareFileUtil.shareImage(QRCodeActivity.this,Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"二维码"+File.separator+"DM盒子APP二维码.jpg");
            }else{
                Toast.makeText(QRCodeActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
