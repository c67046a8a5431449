/*
 * Takes each batch of text blocks from a vision detector, runs every block through a keyword and
 * pattern classifier, and adds an OcrGraphic for each block to the overlay. classification first
 * sets the document type from keywords, then hands later blocks to detectPassport or detectMyKad.
 * Those fill the shared static fields of UserModel, such as ID number, name, birth date, gender,
 * address and country, together with their sts_ flags. A name is accepted only inside a vertical
 * band (ocrStartName to ocrEndName) that other blocks set, so results depend on the order in which
 * blocks and frames arrive. Once every flag the type needs is true, the capture activity is told
 * to finish.
 */
package com.garraro.reader;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.garraro.reader.camera.GraphicOverlay;
import com.garraro.reader.data.DeviceInfo;
import com.garraro.reader.struct.UserModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * A very simple Processor which gets detected TextBlocks and adds them to the overlay
 * as OcrGraphics.
 */
public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {

    /**
     * Overlay that receives one graphic per detected block; it is cleared at the start of every
     * batch and on release.
     */
    private GraphicOverlay<OcrGraphic> mGraphicOverlay;

    OcrDetectorProcessor(GraphicOverlay<OcrGraphic> ocrGraphicOverlay) {
        mGraphicOverlay = ocrGraphicOverlay;
    }

    /**
     * Called by the detector to deliver detection results.
     */
    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        // Clearing before adding means the overlay only ever holds the blocks of the latest frame.
        mGraphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            // The block is classified before its graphic is added, so the UserModel fields that
            // OcrGraphic prints already include anything parsed from it.
            classification(item);
            OcrGraphic graphic = new OcrGraphic(mGraphicOverlay, item);
            mGraphicOverlay.add(graphic);
        }
    }

    /**
     * Sets the document type from keywords, or once a type is known passes the block to the
     * matching parser, then checks whether every field that type needs has been found. Prefixing
     * "" turns a null value into the text "null" instead of throwing. A block containing "!" is
     * ignored here, though it still gets a graphic.
     */
    public void classification(TextBlock block) {
        if (("" + block.getValue()).contains("!")) {
            return;
        }

        // Each keyword check returns at once, so a block naming the document is never parsed for
        // fields. Their order decides ties: a block with both "LICENSE" and "CARD" becomes
        // LICENSE.
        if(("" + block.getValue()).toUpperCase().contains("LESEN")||("" + block.getValue()).toUpperCase().contains("LICENSE")){
            UserModel.ocrType = "LICENSE";
            UserModel.sts_ocrType = true;
            return;
        }

        // A block containing any of these words also fixes the country as Malaysia, not just the
        // type.
        if(("" + block.getValue()).toUpperCase().contains("IDENTITY")||("" + block.getValue()).toUpperCase().contains("MYKAD")||("" + block.getValue()).toUpperCase().contains("CARD")||("" + block.getValue()).toUpperCase().contains("PENGENALAN")){
            UserModel.ocrType = "MYKAD";
            UserModel.sts_ocrType = true;
            UserModel.ocrCountry = "Malaysia";
            UserModel.sts_ocrCountry = true;
            return;
        }

        // A run of four '<' characters is enough on its own to mark the document as a passport.
        if(("" + block.getValue()).toUpperCase().contains("<<<<")||("" + block.getValue()).toUpperCase().contains("PASSPORT")){
            UserModel.ocrType = "PASSPORT";
            UserModel.sts_ocrType = true;
            return;
        }

        // UserModel.ocrType must not be null here, because equalsIgnoreCase is called on it.
        // LICENSE or any other type matches neither branch, so no fields are parsed for it.
        if(UserModel.ocrType.equalsIgnoreCase("MYKAD")){
            if(!UserModel.sts_ocrFront){
                if(UserModel.sts_ocrIC){
                }
            }

            detectMyKad(block);
        }else if(UserModel.ocrType.equalsIgnoreCase("PASSPORT")){

            if(!UserModel.sts_ocrFront){
                if(UserModel.sts_ocrIC){
                    // After the passport number has been found, a front photo is requested on
                    // every block processed while the front photo is still missing.
                    OcrCaptureActivity.ocrCapture.takeFrontPhoto();
                }
            }

            detectPassport(block);
        }

        //Check Ocr Finish
        if(UserModel.ocrType.equalsIgnoreCase("MYKAD")){

            // A MyKad completes on gender, name, ID and address; date of birth is not checked
            // because it is derived together with the ID.
            if(UserModel.sts_ocrGender&&UserModel.sts_ocrFullName&&UserModel.sts_ocrIC&&UserModel.sts_ocrAddress) {
                OcrCaptureActivity.ocrCapture.finish();
            }

        }else if(UserModel.ocrType.equalsIgnoreCase("PASSPORT")){

            // A passport also needs the date of birth. State, postcode and city are cleared to
            // empty strings before the activity finishes.
            if(UserModel.sts_ocrGender&&UserModel.sts_ocrFullName&&UserModel.sts_ocrIC&&UserModel.sts_ocrAddress&&UserModel.sts_ocrDOB) {
                UserModel.ocrState = "";
                UserModel.ocrPostcode = "";
                UserModel.ocrCity = "";

                OcrCaptureActivity.ocrCapture.finish();
            }

        }
    }

    /* Detect PASSPORT */

    public void detectPassport(TextBlock block){

        /* start detect country code */
        try{
            // A block of exactly three characters is looked up in UserModel.countryCode. A hit
            // sets the country, and its uppercase name also fills the address, which is how a
            // passport meets the address requirement.
            if(block.getValue().length()==3) {
                String country = UserModel.countryCode.get("" + block.getValue());
                if (country != null) {
                    UserModel.ocrCountry = country.toUpperCase();
                    UserModel.sts_ocrCountry = true;
                    //Same with ocrAddress
                    UserModel.ocrAddress = UserModel.ocrCountry;
                    UserModel.sts_ocrAddress = true;
                }
            }
        }catch ( Throwable e) {
            // Any failure is logged, and the later passes still run on the same block.
            XenTools.crashAnalytics(this.getClass().getName(),e);
        }
        /* end detect country code */

        /* start detect ic, name and date of birth */
        try{
            // Blocks split four ways. No space means a candidate number; spaces and no digits mean
            // a candidate name; two lines containing "BIRTH" mean a labelled date; any other
            // single line is tried as a bare date.
            if(!("" + block.getValue()).toUpperCase().contains(" ")){
                if(block.getValue().length()==9){
                    // Example: "A12345678" is nine characters on one line and contains digits, so
                    // it is stored as ocrIC.
                    if(block.getComponents().size()==1){

                        if(("" + block.getValue()).toUpperCase().contains("0") || ("" + block.getValue()).toUpperCase().contains("1")||
                                ("" + block.getValue()).toUpperCase().contains("2")||("" + block.getValue()).toUpperCase().contains("3")||
                                ("" + block.getValue()).toUpperCase().contains("4")||("" + block.getValue()).toUpperCase().contains("5")||
                                ("" + block.getValue()).toUpperCase().contains("6")||("" + block.getValue()).toUpperCase().contains("7")||
                                ("" + block.getValue()).toUpperCase().contains("8")||("" + block.getValue()).toUpperCase().contains("9"))
                        {
                            UserModel.ocrIC = ("" + block.getValue()).toUpperCase();
                            UserModel.sts_ocrIC = true;
                        }
                    } }
            }else if(!("" + block.getValue()).toUpperCase().contains("0") && !("" + block.getValue()).toUpperCase().contains("1")&&
                    !("" + block.getValue()).toUpperCase().contains("2")&&!("" + block.getValue()).toUpperCase().contains("3")&&
                    !("" + block.getValue()).toUpperCase().contains("4")&&!("" + block.getValue()).toUpperCase().contains("5")&&
                    !("" + block.getValue()).toUpperCase().contains("6")&&!("" + block.getValue()).toUpperCase().contains("7")&&
                    !("" + block.getValue()).toUpperCase().contains("8")&&!("" + block.getValue()).toUpperCase().contains("9")
            ) {
                // A name is taken only from a block of at most two lines whose top lies strictly
                // inside the band set by a date block; an ocrStartName of 0 means no band exists
                // yet. Example: a date block with bottom 400 gives a band from 400 to 500, so a
                // name block with top 450 is accepted.
                if(UserModel.ocrStartName!=0 && block.getComponents().size()<=2 && block.getBoundingBox().top>UserModel.ocrStartName && block.getBoundingBox().top<UserModel.ocrEndName){
                    UserModel.ocrFullName = ("" + block.getValue()).toUpperCase();
                    UserModel.sts_ocrFullName = true;
                }
            }else if(block.getComponents().size()==2&&("" + block.getValue()).toUpperCase().contains("BIRTH")) {

                try {
                    // Newlines are removed first, so the label and the date may sit on separate
                    // lines. The text after "BIRTH" must then split into exactly three
                    // space-separated tokens: day, month and year.
                    String model_date = ("" + block.getValue()).toUpperCase().replaceAll("\n","");
                    model_date = model_date.substring(model_date.indexOf("BIRTH") + 5);
                    StringTokenizer stringTokenizer = new StringTokenizer(model_date, " ");
                    if (stringTokenizer.countTokens() == 3) {
                        String day = stringTokenizer.nextToken();
                        String month = stringTokenizer.nextToken();
                        String year = stringTokenizer.nextToken();

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
                        String curYear = sdf1.format(cal.getTime());

                        // The year must be 18 or more below the current year. A non-numeric year
                        // throws NumberFormatException, which the catch below logs.
                        if (Integer.parseInt(curYear) - Integer.parseInt(year) >= 18) {

                            // Stored as year, month and day joined by hyphens, with the month
                            // token mapped through UserModel.MonthStr.
                            UserModel.ocrDOB = Integer.parseInt(year) + "-" + UserModel.MonthStr.get(month) + "-" + day;
                            UserModel.sts_ocrDOB = true;
                            // The labelled date sits above the name, so the band runs from the
                            // date's bottom edge to 100 units below it.
                            UserModel.ocrStartName = block.getBoundingBox().bottom;
                            UserModel.ocrEndName = block.getBoundingBox().bottom + 100;

                        }
                    }
                }catch (Throwable e){
                    XenTools.crashAnalytics(this.getClass().getName(),e);
                }
            }else if(block.getComponents().size()==1){

                    try{
                    // A bare date is a single line whose whole text is the three tokens, and it
                    // gets the same age check.
                    String model_date = ("" + block.getValue()).toUpperCase().replaceAll("\n","");
                    StringTokenizer stringTokenizer = new StringTokenizer(model_date, " ");
                    if (stringTokenizer.countTokens() == 3) {
                        String day = stringTokenizer.nextToken();
                        String month = stringTokenizer.nextToken();
                        String year = stringTokenizer.nextToken();

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy");
                        String curYear = sdf1.format(cal.getTime());

                        if (Integer.parseInt(curYear) - Integer.parseInt(year) >= 18) {
                            UserModel.ocrDOB = Integer.parseInt(year) + "-" + UserModel.MonthStr.get(month) + "-" + day;
                            UserModel.sts_ocrDOB = true;
                            // Here the date sits below the name, so the band is the 100 units
                            // above the date's top edge.
                            UserModel.ocrEndName = block.getBoundingBox().top;
                            UserModel.ocrStartName = block.getBoundingBox().top - 100;
                        }
                    }
                    }catch (Throwable e){
                        XenTools.crashAnalytics(this.getClass().getName(),e);
                    }

            }
        }catch ( Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(),e);
        }
        /* end detect ic, name and date of birth */

        //start check gender
        try {
            // Both gender checks run, so a block holding both "/M" and "/F" ends up Female.
            if(("" + block.getValue()).toUpperCase().contains("-M")||("" + block.getValue()).toUpperCase().contains("/M")){
                UserModel.ocrGender = "Male";
                UserModel.sts_ocrGender = true;
            }

            if(("" + block.getValue()).toUpperCase().contains("-F")||("" + block.getValue()).toUpperCase().contains("/F")){
                UserModel.ocrGender = "Female";
                UserModel.sts_ocrGender = true;
            }
        }catch ( Throwable e) {
            XenTools.crashAnalytics(this.getClass().getName(),e);
        }
        //end check gender
    }

    /* Detect MyKad*/
    public void detectMyKad(TextBlock block){

        // A block of three or more lines is an address candidate when it contains a digit or one
        // of the listed street or area words. Shorter blocks go to the single-value checks below.
        if(block.getComponents().size()>=3){

            if(("" + block.getValue()).toUpperCase().contains("0") || ("" + block.getValue()).toUpperCase().contains("1")||
                    ("" + block.getValue()).toUpperCase().contains("2")||("" + block.getValue()).toUpperCase().contains("3")||
                    ("" + block.getValue()).toUpperCase().contains("4")||("" + block.getValue()).toUpperCase().contains("5")||
                    ("" + block.getValue()).toUpperCase().contains("6")||("" + block.getValue()).toUpperCase().contains("7")||
                    ("" + block.getValue()).toUpperCase().contains("8")||("" + block.getValue()).toUpperCase().contains("9")||
                    ("" + block.getValue()).toUpperCase().contains("BANDAR")||
                    ("" + block.getValue()).toUpperCase().contains("JALAN")||
                    ("" + block.getValue()).toUpperCase().contains("JLN")||
                    ("" + block.getValue()).toUpperCase().contains("TAMAN")
                    )
            {
                // The raw text is kept with its case and line breaks. The address top closes the
                // name band from below.
                UserModel.ocrAddress = "" + block.getValue();
                UserModel.sts_ocrAddress = true;
                UserModel.ocrEndName = block.getBoundingBox().top;

                //check myKad and ocrAddress
                if(UserModel.ocrType.equalsIgnoreCase("MYKAD")){

                    //get City
                    try{
                        // The city and state flags are set as soon as the lookups return, even
                        // when a result is empty. Only a non-empty city leads to postcode
                        // extraction.
                        UserModel.ocrCity = UserModel.checkCityList(UserModel.ocrAddress);
                        UserModel.sts_ocrCity = true;

                        UserModel.ocrState = UserModel.checkStateList(UserModel.ocrAddress);
                        UserModel.sts_ocrState = true;

                        DeviceInfo.printLog(UserModel.ocrCity);
                        DeviceInfo.printLog(UserModel.ocrState);

                        // Example: a city found at index 20 makes the postcode the characters at
                        // indexes 14 to 18.
                        if(!UserModel.ocrCity.equalsIgnoreCase("")){
                            try{
                                // Takes the five characters ending one character before the city
                                // name. A city found fewer than six characters from the start
                                // throws, and the exception is logged.
                                UserModel.ocrPostcode = UserModel.ocrAddress.toUpperCase().substring(UserModel.ocrAddress.toUpperCase().indexOf(UserModel.ocrCity.toUpperCase()) - 6,UserModel.ocrAddress.toUpperCase().indexOf(UserModel.ocrCity.toUpperCase()) - 1);
                                DeviceInfo.printLog(UserModel.ocrPostcode);

                            }catch ( Throwable e) {
                                XenTools.crashAnalytics(this.getClass().getName(),e);
                            }
                        }
                    }catch ( Throwable e) {
                        XenTools.crashAnalytics(this.getClass().getName(),e);
                    }
                    //end get city

                }

                if(UserModel.sts_ocrAddress){
                    if(!UserModel.sts_ocrFront) {
                        if (UserModel.sts_ocrIC) {
                        }
                    }
                }

            }

        }else if(("" + block.getValue()).contains("-")){

            // A hyphenated value of length 14 or 20 with no '/' is taken as the card number, for
            // example "123456-12-1234".
            if(("" + block.getValue()).length()==14 || ("" + block.getValue()).length()==20){

                if(!("" + block.getValue()).contains("/")) {

                    UserModel.ocrIC = "" + block.getValue();
                    UserModel.sts_ocrIC = true;
                    // The number's bottom edge opens the name band, and the address top closes it.
                    UserModel.ocrStartName = block.getBoundingBox().bottom;

                    if(UserModel.sts_ocrIC) {
                        if (!UserModel.sts_ocrFront) {
                            String ocrIC = block.getValue() + " ";
                            int x = ocrIC.length();

                        }
                    }

                    if(!UserModel.sts_ocrBack) {
                        String ocrTemp = block.getValue() + " ";
                        int x = ocrTemp.length();

                    }

                    //check mykad
                    if(UserModel.ocrType.equalsIgnoreCase("MYKAD")) {

                        try {
                                if (!UserModel.sts_ocrFront) {
                                    if (UserModel.sts_ocrIC) {
                                        // The number's position is recorded before the front photo
                                        // is requested. This repeats on every matching block while
                                        // the front photo is missing.
                                        UserModel.kadTop = block.getBoundingBox().top;
                                        UserModel.kadLeft = block.getBoundingBox().left;

                                        OcrCaptureActivity.ocrCapture.takeFrontPhoto();
                                    }
                                }
                        }catch (Throwable e) {
                            XenTools.crashAnalytics(this.getClass().getName(),e);
                        }

                            //Get DOB
                        String yy,mm,dd;
                        // The first six characters are read as a two-digit year, month and day.
                        yy = UserModel.ocrIC.substring(0,2);
                        mm = UserModel.ocrIC.substring(2,4);
                        dd = UserModel.ocrIC.substring(4,6);

                        // A leading year digit of 0 to 3 gets the prefix 20, anything else gets
                        // 19, so "123456-12-1234" gives "2012-34-56".
                        if(yy.charAt(0)=='0'||yy.charAt(0)=='1'||yy.charAt(0)=='2'||yy.charAt(0)=='3') {
                            UserModel.ocrDOB = "20" + yy + "-" + mm + "-" + dd;
                        }else
                            UserModel.ocrDOB = "19" + yy + "-" + mm + "-" + dd;
                        UserModel.sts_ocrDOB = true;
                        //End DOB

                        //Check Gender
                        try{
                            // The character at index 13, the last one of a 14-character number,
                            // decides gender: odd digits give Male, even digits Female, and any
                            // other character leaves gender unset. Example: "123456-12-1234" ends
                            // in 4, so Female. A shorter ocrIC throws, and the exception is
                            // logged.
                            switch(UserModel.ocrIC.charAt(13)){
                                case '0':
                                case '2':
                                case '4':
                                case '6':
                                case '8': {
                                    UserModel.ocrGender = "Female";
                                    UserModel.sts_ocrGender = true;
                                    break;
                                }
                                case '1':
                                case '3':
                                case '5':
                                case '7':
                                case '9': {
                                    UserModel.ocrGender = "Male";
                                    UserModel.sts_ocrGender = true;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }catch (Throwable e) {
                            XenTools.crashAnalytics(this.getClass().getName(),e);
                        }
                        //end check Gender

                    }

                }

            }

        }else if(("" + block.getValue()).equalsIgnoreCase("WARGANEGARA")){

        }else if(("" + block.getValue()).equalsIgnoreCase("LELAKI")){
            // The gender words must match the whole block, ignoring case.
            UserModel.ocrGender = "Male";
            UserModel.sts_ocrGender = true;

        }else if(("" + block.getValue()).equalsIgnoreCase("PEREMPUAN")){
            UserModel.ocrGender = "Female";
            UserModel.sts_ocrGender = true;

        }else if(("" + block.getValue()).equalsIgnoreCase("MYKAD")){

        }else if(("" + block.getValue()).equalsIgnoreCase("MALAYSIA")){

            // Only a block that is exactly "MALAYSIA", ignoring case, sets the country here.
            UserModel.ocrCountry = "MALAYSIA";
            UserModel.sts_ocrCountry = true;

        }else if(!("" + block.getValue()).toUpperCase().contains("IDENTITY")&&
                    block.getComponents().size()<=2&&
                    ("" + block.getValue()).toUpperCase().contains(" ")&&
                    ("" + block.getValue()).toUpperCase().length()>5&&
                    !("" + block.getValue()).toUpperCase().contains("-")&&
                    !("" + block.getValue()).toUpperCase().contains("0")&&
                    !("" + block.getValue()).toUpperCase().contains("1")&&
                    !("" + block.getValue()).toUpperCase().contains("2")&&
                    !("" + block.getValue()).toUpperCase().contains("3")&&
                    !("" + block.getValue()).toUpperCase().contains("4")&&
                    !("" + block.getValue()).toUpperCase().contains("5")&&
                    !("" + block.getValue()).toUpperCase().contains("6")&&
                    !("" + block.getValue()).toUpperCase().contains("7")&&
                    !("" + block.getValue()).toUpperCase().contains("8")&&
                    !("" + block.getValue()).toUpperCase().contains("9")&&
                    !("" + block.getValue()).toUpperCase().contains("BANDAR")&&
                    !("" + block.getValue()).toUpperCase().contains("JALAN")&&
                    !("" + block.getValue()).toUpperCase().contains("JLN")&&
                    !("" + block.getValue()).toUpperCase().contains(")")&&
                    !("" + block.getValue()).toUpperCase().contains("(")&&
                    !("" + block.getValue()).toUpperCase().contains("PENGENA")&&
                    !("" + block.getValue()).toUpperCase().contains("M A L A")&&
                    !("" + block.getValue()).toUpperCase().contains("TAMAN")

        ){
            // Unlike the passport path, both band edges must be set, so a name is accepted only
            // between the card number and the address. Example: a number bottom of 300 and an
            // address top of 420 accept a block with top 350.
            if(UserModel.ocrStartName!=0&&UserModel.ocrEndName!=0 && block.getBoundingBox().top>UserModel.ocrStartName && block.getBoundingBox().top<UserModel.ocrEndName){
                UserModel.ocrFullName = "" + block.getValue();
                UserModel.sts_ocrFullName = true;
            }
        }
    }

    /**
     * Frees the resources associated with this detection processor.
     */
    @Override
    public void release() {
        // Clears the graphics so none remain after the processor is released.
        mGraphicOverlay.clear();
    }
}
