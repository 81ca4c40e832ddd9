/*
 * Sends log records as JSON to an Amazon Kinesis stream through the AWS mobile KinesisRecorder.
 * initialize must run first: it creates the recorder, and until then transport drops records with
 * a warning. Each transport call saves the record on the calling thread. It then starts a new
 * thread that submits the saved records, using the key pair given to the constructor as
 * credentials.
 */
package com.minolix.sdk.logging.transporter;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.minolix.sdk.logging.model.MinolixLog;

final public class KinesisLogTransporter extends LogTransporter {

    private static final String TAG = KinesisLogTransporter.class.getSimpleName();

    private static final Regions region = Regions.EU_WEST_1;

    private final String awsAccessKeyId;
    private final String awsSecretKey;
    private final String streamName;

    private KinesisRecorder kinesisRecorder;

    public KinesisLogTransporter(String accessKeyId, String accessKeySecret, String logStreamName) {
        this.awsAccessKeyId = accessKeyId;
        this.awsSecretKey = accessKeySecret;
        this.streamName = logStreamName;
    }

    @Override
    public void initialize(Context context) {
        // The recorder keeps saved records in the app cache directory until they are submitted.
        kinesisRecorder = new KinesisRecorder(context.getCacheDir(), region, new Credentials());
    }

    @Override
    public void transport(final MinolixLog minolixLog) {

        if (kinesisRecorder == null) {
            Log.w(TAG, "KinesisLogTransporter is not initialized. Dropping log event");
            return;
        }

        // Saving happens before the background submit, so the record is stored even when that
        // submit fails.
        kinesisRecorder.saveRecord(minolixLog.toJSONString(), streamName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends every record the recorder holds, including earlier ones that were not
                    // yet submitted, not only this one.
                    kinesisRecorder.submitAllRecords();
                } catch (Exception e) {
                    Log.e(TAG, "Exception while saving log to kinesis. Dropping log instead. " + minolixLog.toJSONString(), e);
                }
            }
        }).start();

    }


    /**
     * Returns the constructor's key pair each time it is asked. refresh does nothing because those
     * fields are final.
     */
    private final class Credentials implements AWSCredentialsProvider {

        @Override
        public AWSCredentials getCredentials() {
            return new AWSCredentials() {
                @Override
                public String getAWSAccessKeyId() {
                    return awsAccessKeyId;
                }

                @Override
                public String getAWSSecretKey() {
                    return awsSecretKey;
                }
            };
        }

        @Override
        public void refresh() {
        }
    }

}
