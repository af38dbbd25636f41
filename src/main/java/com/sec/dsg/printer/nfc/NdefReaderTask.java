package com.sec.dsg.printer.nfc;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;

import com.sec.dsg.printer.util.PLog;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Reads the first NFC Forum text record from a tag off the UI thread.
 */
public class NdefReaderTask extends AsyncTask<Tag, Void, String> {
	
    private final static String TAG = NdefReaderTask.class.getSimpleName();

    public final static String MIME_TEXT_PLAIN = "text/plain";

    @Override
    protected String doInBackground(Tag... params) {
        PLog.d("+++ NdefReaderTask !");
        // Expects at least one tag. Any extra tags are ignored.
        Tag tag = params[0];      
        Ndef ndef = Ndef.get(tag);
        
        // Ndef.get returns null for tags without NDEF support.
        if (ndef == null) {           
        	PLog.d("+++ NdefReaderTask NDEF !");
            return null;
        }
        PLog.d("+++ NdefReaderTask 22!" + ndef.toString());
        // This is the message read when the tag was discovered, so no connect or I/O is needed.
        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        // An empty NDEF tag has no cached message
        if (ndefMessage == null) {
            return null;
        }

        NdefRecord[] records = ndefMessage.getRecords();
        for (NdefRecord ndefRecord : records) {
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                try {
                	PLog.d("+++ !");
                    // The first decodable text record wins. If decoding fails, the loop tries the
                    // later records.
                    return readText(ndefRecord);
                } catch (UnsupportedEncodingException e) {
                    PLog.e("Unsupported Encoding", e);
                }
            }
        }            
        return null;
    }

    /**
     * For example, status byte 0x02 with "en" selects UTF-8 and a 2-byte language code, so the
     * text starts at offset 3. Returns null if the payload is empty or shorter than the language code.
     */
    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        /*
         * Text record status byte:
         * bit_7 defines encoding bit_6 reserved for future use, must be 0 bit_5..0 length of IANA language code
         */
        byte[] payload = record.getPayload();
        if (payload.length == 0 || (payload[0] & 0x3F) >= payload.length) {
            return null;
        }

        // Get the Text Encoding
        String textEncoding = ((payload[0] & 128) == 0) ? "UTF-8" : "UTF-16";

        // Get the Language Code
        int languageCodeLength = payload[0] & 0x3F;

        // Get the Text
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }	

    @Override
    protected void onPostExecute(String result) {
    	// The result is only logged.
    	PLog.d("+++ !!!" + result);    
    }
}
