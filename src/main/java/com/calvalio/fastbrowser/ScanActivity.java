package com.calvalio.fastbrowser;

/**
 * Scans a QR or bar code with the camera and returns the scanned text to the caller as the
 * "SCAN_RESULT" string extra of a RESULT_OK result; all of it is done by the zxing capture screen.
 */
public class ScanActivity extends com.journeyapps.barcodescanner.CaptureActivity {
}
