/*
 * Keeps licence state in static fields and works against the banquyen row of the configs table.
 * checkRegistration takes a pipe-separated reply, stores it whole through
 * DatabaseHelper.saveLicense, and turns its first field into a user message. loadLicense later
 * splits the stored row again and fills the licence fields by position. checkLicenseDate compares
 * dates parsed with MainActivity.dateFormat and sets licenseInvalid. Database reads go through
 * frag_login_code.database, so it must be open first.
 */
package com.example.nhat64.bigbuy2009017;

import android.database.Cursor;

import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.frag.frag_login_code;

import java.util.Calendar;
import java.util.Date;

public class LicenseUtil {

    public static String licenseTime = "";
    /**
     * split takes a regex, so the bar is escaped. An empty input yields one empty field, so the
     * status is empty and the fallback message is returned. licenseInvalid is reset to false on
     * every call, and a null argument throws NullPointerException.
     */
    public  static String checkRegistration(String registrationData){
        // the first field holds the registration status
        parts = registrationData.split("\\|");
        licenseInvalid = false;
        for(int i =0; i<parts.length; i++){
            if(i==0){licenseStatus = parts[i].toString().trim();}
        }
        boolean saveLicense = DatabaseHelper.saveLicense(registrationData);
        if(saveLicense){
            if( sameText( licenseStatus.toString(), "CDK") ){return "Máy này chưa đăng ký, hãy nhập đủ thông tin và đăng ký";}
            else if( sameText( licenseStatus.toString(), "DKLR") ){return  "Máy đã đăng ký - vui lòng chọn Phục hồi thông tin";}
            else if( sameText( licenseStatus.toString(), "HET") ){return  "Thiết bị đã hết sử dụng";}
            else if( sameText( licenseStatus.toString(), "DDK") ){  return "Đăng ký thành công \n Hãy đăng nhập lại để sử dụng";
            }else if( sameText( licenseStatus.toString(), "DPH") ){  return "Đăng phục hồi thành công \n Hãy đăng nhập lại để sử dụng";
            }else{return "khong biet";}
        }else{
            return  "Có lỗi lúc đăng ký - kiểm tra kết nối internet";
        }
    }
    /**
     * The trial days act as a grace period after the end date. With licenseDate on the 10th and
     * allowedTrialDays 3, on the 12th today2 is the 9th, which is not after the 10th, so the check
     * passes; on the 14th today2 is the 11th and it fails. Today must also be strictly after
     * registrationDate. If either date fails to parse, licenseInvalid is set and the error text is
     * returned.
     */
    public static String checkLicenseDate(String registrationDate,String licenseDate,int allowedTrialDays){
        String message = "";
        Calendar cal = Calendar.getInstance();
        Date todayDate ;
        Date startDate ;
        Date endDate ;

        try{

            // Strict parsing rejects values such as a 13th month instead of rolling them over. The
            // flag stays set on the shared formatter for its other users.
            MainActivity.dateFormat.setLenient(false);
            todayDate = cal.getTime();
            startDate = MainActivity.dateFormat.parse(registrationDate);
            endDate = MainActivity.dateFormat.parse(licenseDate);

            expiryDate = MainActivity.dateFormat.format(endDate);
            cal.add(Calendar.DAY_OF_YEAR, -1 * allowedTrialDays);
            Date today2 = cal.getTime();
            if ( !today2.after(endDate) && todayDate.after(startDate) ){
                licenseInvalid = false;
                message = "licent ok";

            }else{
                message = message + "" + "\n licent khong hop le" ;
                licenseInvalid = true;
            }
            // The verdict is followed by today2 and endDate in Date.toString form.
            return  message+"ngayngay"+today2.toString()+"gan nhat"+endDate.toString();
        }catch (Exception ex) {
            licenseInvalid = true;
            return "khong kiem tra duoc ban quyen";
        }
    }

    public static String licenseSerial = "";
    public static String licenseBranch = "";
    public static String licenseDays = "";
    public static String licenseLimit = "";
    public static String licenseModule = "";
    public static String[] parts;
    public static String[] savedParts;
    /**
     * Set by checkLicenseDate to the end date, formatted again with MainActivity.dateFormat.
     */
    public static String expiryDate="";
    static String savedRecord = "";


    /**
     * Reset by checkRegistration and set by checkLicenseDate.
     */
    public static boolean licenseInvalid =false;
    // Set only by the login's licence check: a stored licence that is in date
    public static boolean hasLicense = false;
    // This device's code ("bbcafe" + ANDROID_ID), posted as mamay
    public static String machineCode = "";
    // status: CDK(chua dang ky), HET(so ngay ko hop le), DKLR(da dang ky lay lai), DDK (dang ky moi), DPH(Phuc hoi)
    public static String licenseStatus="";
    public static String licenseNumber="";


    /**
     * True when at least one banquyen row exists. The row's contents are not read.
     */
    public static boolean hasLicenseRecord(){
        Cursor cursor = frag_login_code.database.rawQuery("select key,number,string from configs where key='banquyen'", null);
        if(cursor.getCount()==0){
            return false;
        }
        return true;
    }

    /**
     * Exact, case-sensitive equality. text1 must not be null.
     */
    public static boolean sameText(String text1,String text2){
        if(text1.equals(text2)){
            return true;
        }else{
            return false;
        }
    }

    /**
     * When no row exists, it resets the fields, with days set to "0", and returns false. Otherwise
     * fields are taken by position: 1 number, 3 time, 4 serial, 6 module, 7 limit, 8 days, 9
     * branch; 0, 2 and 5 are skipped. A shorter record leaves the later fields with their earlier
     * values. split also drops trailing empty fields, so "DDK|N|x|T||" sets only number N and time
     * T.
     */
    public static boolean loadLicense(){
        Cursor cursor = frag_login_code.database.rawQuery("select key,number,string from configs where key='banquyen'", null);
        if(cursor.getCount()==0){
            licenseNumber = "";
            licenseTime = "";
            licenseSerial = "";
            licenseBranch = "";
            licenseModule = "";
            licenseLimit = "";
            licenseDays = "0";
            return false;
        }else{
            cursor.moveToPosition(0);
            savedRecord = cursor.getString(2);
            savedParts = savedRecord.split("\\|");
            for(int it=0; it<savedParts.length; it++){
                if(it==1){licenseNumber = savedParts[it];}
                if(it==2){  }
                if(it==3){licenseTime = savedParts[it];}
                if(it==4){licenseSerial = savedParts[it]; }
                if(it==6){licenseModule = savedParts[it]; }
                if(it==7){licenseLimit = savedParts[it]; }
                if(it==8){licenseDays = savedParts[it]; }
                if(it==9){licenseBranch = savedParts[it]; }

            }
        }
        return true;
    }
}
