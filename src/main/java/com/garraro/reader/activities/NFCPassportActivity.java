/*
 * Reads an ICAO electronic passport chip over NFC and reports the result through an
 * XSecureNFCCallback. start stores the callback in a static field and launches the activity with
 * the passport number and the expiry and birth dates; onCreate converts the dates to the yyMMdd
 * form the access key needs. While the activity is resumed, foreground dispatch delivers IsoDep
 * tags to onNewIntent, which builds a BAC key and runs ReadTask off the main thread. The task
 * authenticates with PACE or BAC, reads EF.COM, EF.SOD, DG1 and DG2, and decodes the first face
 * image. Back on the main thread, it maps the MRZ to XDataInfo and fires the callbacks.
 */
package com.garraro.reader.activities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garraro.reader.XenTools;
import com.garraro.reader.callback.XSecureNFCCallback;
import com.garraro.reader.data.XDataInfo;
import com.garraro.reader.dialog.LoadingDialog;
import com.garraro.reader.tools.ImageUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;

import org.jmrtd.BACKey;
import org.jmrtd.BACKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.COMFile;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.DG1File;
import org.jmrtd.lds.DG2File;
import org.jmrtd.lds.DG3File;
import org.jmrtd.lds.FaceImageInfo;
import org.jmrtd.lds.FaceInfo;
import org.jmrtd.lds.LDS;
import org.jmrtd.lds.MRZInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SODFile;

public class NFCPassportActivity extends Activity {

    private static final String TAG = "NFCPassport";
    /**
     * Starts empty, so execNFCProcess ignores tags until setupPassportAccess has stored a number.
     */
    private String mPassportNumber="";
    private String mExpiryDate;
    private String mBirthdate;
    private XSecureNFCCallback mListener;
    /**
     * Static because start has to hand the callback to an activity instance that does not exist
     * yet; onCreate copies it into mListener.
     */
    private static XSecureNFCCallback sCallback;

    /** Opens the reader for this passport (dates yyyy-MM-dd); the results go to callback. */
    public static void start(Activity host, String passportNo, String expiryDate, String birthDate, XSecureNFCCallback callback) {
        sCallback = callback;
        host.startActivity(new Intent(host, NFCPassportActivity.class).putExtra("passportNo", passportNo)
                .putExtra("expiryDate", expiryDate).putExtra("birthDate", birthDate));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        setupPassportAccess(i.getStringExtra("passportNo"), i.getStringExtra("expiryDate"), i.getStringExtra("birthDate"), sCallback);
        // The launch intent carries no NFC tag extra, so here the tag lookup throws and the
        // exception is only logged; chip reading starts from the intents that foreground dispatch
        // delivers.
        execNFCProcess(getIntent());
    }

    /**
     * Converts yyyy-MM-dd to yyMMdd, so "1990-07-15" becomes "900715". The listener is stored
     * before parsing so that a parse failure can be reported through onFailed; in that case at
     * least the birth date stays null, and execNFCProcess then skips every tag.
     */
    public void setupPassportAccess(String passportNo, String expiryDate, String birthDate, XSecureNFCCallback callback){
        try {
            mPassportNumber = passportNo;
            mListener = callback;
            SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
            mExpiryDate = outputDateFormat.format(inputDateFormat.parse(expiryDate));
            mBirthdate = outputDateFormat.format(inputDateFormat.parse(birthDate));
        }catch (Exception ex){
            Log.d(TAG, "setupPassportAccess: " + ex.toString());
            mListener.onFailed(ex.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            Intent intent = new Intent(this, getClass());
            // SINGLE_TOP makes a discovered tag reach this running instance through onNewIntent
            // instead of creating a new activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Mutable because the system adds the tag extras to this intent when it dispatches.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            String[][] techList = new String[][]{new String[]{android.nfc.tech.IsoDep.class.getName()}};

            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, techList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        if (nfcAdapter != null) {
            // Foreground dispatch may only be active while the activity is resumed, so it is
            // turned off here to match onResume.
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) execNFCProcess(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            execNFCProcess(intent);
        }
    }

    private void execNFCProcess(Intent intent){
        try {
            Bundle b = intent.getExtras();
            Tag tag = b.getParcelable(NfcAdapter.EXTRA_TAG);
            List techList = Arrays.asList(tag.getTechList());
            // Tags without IsoDep, and any read attempted before the number and both dates are
            // set, are ignored without a callback.
            if (!techList.contains(android.nfc.tech.IsoDep.class.getName())||
                    mPassportNumber == null || mPassportNumber.isEmpty() || mExpiryDate == null || mBirthdate == null) {
                return;
            }
            IsoDep tech = IsoDep.get(tag);
            // The key is built from the document number, the birth date and the expiry date, all
            // in the yyMMdd form for dates; the same key is also used for PACE when the chip
            // offers it.
            BACKey bacKey = new BACKey(mPassportNumber, mBirthdate, mExpiryDate);
            new ReadTask(tech, bacKey, this, mListener).execute();
            // onPostExecute stops this dialog on both success and failure.
            LoadingDialog.StartLoading(this);
        }catch (Exception e){
            Log.d(TAG, "onNewIntent: " + e.getMessage());
        }
    }

    /**
     * Holds the context weakly so that a pending read does not keep the activity alive. The files
     * read are kept in fields, and onPostExecute reads them on the main thread only when
     * doInBackground returned null.
     */
    private static class ReadTask extends AsyncTask<Void, Void, Exception> {
        private IsoDep isoDep;
        private BACKeySpec bacKey;
        private Bitmap bitmap;
        private WeakReference<Context> mWeakContext;
        private XSecureNFCCallback mListener;
        private COMFile comFile;
        private SODFile sodFile;
        private DG1File dg1File;
        private DG2File dg2File;
        private DG3File dg3File;

        ReadTask(IsoDep isoDep, BACKeySpec bacKey, Context context, XSecureNFCCallback listener) {
            this.isoDep = isoDep;
            this.bacKey = bacKey;
            mWeakContext = new WeakReference<>(context);
            mListener = listener;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            try {
                CardService cardService = CardService.getInstance(isoDep);
                cardService.open();

                PassportService passportService = new PassportService(cardService);
                passportService.open();

                boolean paceSucceeded = false;
                try {
                    // PACE is tried with the first entry in EF.CardAccess; a missing file or a
                    // PACE error is only logged and leaves paceSucceeded false, so BAC handling
                    // follows below.
                    CardAccessFile cardAccessFile = new CardAccessFile(passportService.getInputStream(PassportService.EF_CARD_ACCESS));

                    Collection<PACEInfo> paceInfos = cardAccessFile.getPACEInfos();
                    if (paceInfos != null && paceInfos.size() > 0) {
                        PACEInfo paceInfo = paceInfos.iterator().next();
                        passportService.doPACE(bacKey,
                                paceInfo.getObjectIdentifier(), PACEInfo.toParameterSpec(paceInfo.getParameterId()));
                        paceSucceeded = true;
                    }
                } catch (Exception e) {
                    Log.w(TAG, e);
                }

                // The flag tells the service whether a PACE session already secures the channel
                // when the applet is selected.
                passportService.sendSelectApplet(paceSucceeded);

                if (!paceSucceeded) {
                    try {
                        // Probes EF.COM without authentication; if the chip refuses, BAC is
                        // performed, while chips that allow the read go on without it.
                        passportService.getInputStream(PassportService.EF_COM).read();
                    } catch (Exception e) {
                        passportService.doBAC(bacKey);
                    }
                }

                // Each file is read in full by its length, in this order; any read error ends the
                // whole task through the outer catch.
                LDS lds = new LDS();

                CardFileInputStream comIn = passportService.getInputStream(PassportService.EF_COM);
                lds.add(PassportService.EF_COM, comIn, comIn.getLength());
                this.comFile = lds.getCOMFile();

                CardFileInputStream sodIn = passportService.getInputStream(PassportService.EF_SOD);
                lds.add(PassportService.EF_SOD, sodIn, sodIn.getLength());
                this.sodFile = lds.getSODFile();

                CardFileInputStream dg1In = passportService.getInputStream(PassportService.EF_DG1);
                lds.add(PassportService.EF_DG1, dg1In, dg1In.getLength());
                this.dg1File = lds.getDG1File();

                CardFileInputStream dg2In = passportService.getInputStream(PassportService.EF_DG2);
                lds.add(PassportService.EF_DG2, dg2In, dg2In.getLength());
                this.dg2File = lds.getDG2File();

                // Face images from every FaceInfo are collected, but only the first is decoded; if
                // there are none, bitmap stays null and no face callback is made.
                List<FaceImageInfo> allFaceImageInfos = new ArrayList<>();
                List<FaceInfo> faceInfos = dg2File.getFaceInfos();
                for (FaceInfo faceInfo : faceInfos) {
                    allFaceImageInfos.addAll(faceInfo.getFaceImageInfos());
                }

                if (!allFaceImageInfos.isEmpty()){
                    FaceImageInfo faceImageInfo = allFaceImageInfos.iterator().next();

                    int imageLength = faceImageInfo.getImageLength();
                    DataInputStream dataInputStream = new DataInputStream(faceImageInfo.getImageInputStream());
                    byte[] buffer = new byte[imageLength];
                    // readFully reads exactly imageLength bytes and throws if the stream ends
                    // early, which fails the whole read.
                    dataInputStream.readFully(buffer, 0, imageLength);
                    InputStream inputStream = new ByteArrayInputStream(buffer, 0, imageLength);

                    bitmap = ImageUtil.decodeImage(
                            mWeakContext.get(), faceImageInfo.getMimeType(), inputStream);
                }

                // The services are closed only on success; on failure the catch below closes the
                // IsoDep connection instead.
                passportService.close();
                cardService.close();
            } catch (Exception e) {
                // A failed read closes the chip's connection too.
                try {
                    isoDep.close();
                } catch (IOException ignored) {
                }
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception e) {
            if (e == null) {
                MRZInfo info = dg1File.getMRZInfo();
                XDataInfo dataInfo = new XDataInfo();
                dataInfo.setDocumentNumber(info.getDocumentNumber());
                dataInfo.setSurname(info.getPrimaryIdentifier());
                dataInfo.setGivenName(info.getSecondaryIdentifier().replace('<', ' ').trim()); // jmrtd 0.5.5 keeps the MRZ fillers here
                dataInfo.setNationality(
                        dataInfo.getCountryByISOAlpha3Code(info.getNationality()));
                dataInfo.setGender(info.getGender().name());
                dataInfo.setCardNumber(info.getOptionalData1());

                // A date that fails to parse is only printed; the other fields are still
                // delivered, and the dates from that point on are left unset.
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
                    dataInfo.setExpiryDate(dateFormat.parse(info.getDateOfExpiry()));
                    dataInfo.setDateOfBirth(XenTools.birthDateFormat(dateFormat).parse(info.getDateOfBirth()));
                }catch (ParseException ex){
                    ex.printStackTrace();
                }

                if (bitmap != null) {
                    // Scales to a height of 320 and keeps the aspect ratio: a 480x640 image gives
                    // a ratio of 0.5 and comes out as 240x320.
                    double ratio = 320d/bitmap.getHeight();
                    mListener.getPassportFaceImage(
                            Bitmap.createScaledBitmap(bitmap,
                                    (int)(ratio * bitmap.getWidth()),
                                    (int)(ratio * bitmap.getHeight()),
                                    false));
                }
                mListener.getDebugInfo(info.toString());
                mListener.getPassportInfo(dataInfo);
            } else {
                Log.d(TAG, "onPostExecute: " + e.toString());
                mListener.onFailed(e.toString());
            }
            LoadingDialog.StopLoading();
        }
    }
}
