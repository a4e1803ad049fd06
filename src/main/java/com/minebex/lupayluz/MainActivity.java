package com.minebex.lupayluz;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {

    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1242;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controlpermisocamara();
    }

    private void controlpermisocamara(){
        // Permission is requested only when missing, and the answer arrives later in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // solicitar permiso de acceso a la cámara si aun no se ha otorgado
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            // el método onRequestPermissionsResult() decidirá que hacer con el resultado
        } else {
            openlupa();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked because this is the only request. An empty grantResults,
        // as when the request is interrupted, counts as a refusal and closes the app.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openlupa();
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.permission_rejected), Toast.LENGTH_SHORT).show();
            finish(); // cierra la app
        }
    }

    private void openlupa(){
        try {
            Intent intent = new Intent(this, Lupa.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing here keeps this screen off the back stack, so Back from Lupa leaves the
            // app.
            finish();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, "Error... " + e, Toast.LENGTH_SHORT).show();
        }
    }

}
