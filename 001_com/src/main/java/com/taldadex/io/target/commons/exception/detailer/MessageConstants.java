/*
 * Holds the user-facing suggestion strings that the detailers in this package return from
 * getSuggestedActions. Several detailers list the same constant, so editing one text changes every
 * detailer that uses it.
 */
package com.taldadex.io.target.commons.exception.detailer;

public class MessageConstants {
    public static final String INVALID_ARGUMENT_EXCEPTION = "Please provide valid argument for property";
    public static final String CONNECTION_FAILED_EXCEPTION = "Please ensure the network connection is stable.";
    public static final String FLM_ARCHIVE_EXCEPTION = "Please archive the existing files in this directory starting from this file sequence.";
    public static final String FILE_IO_EXCEPTION = "Please ensure the file exists or file path has the required permissions";
    /**
     * Has the same text as FILE_IO_EXCEPTION but is a separate constant, used by the file I/O
     * runtime and S3 file I/O detailers.
     */
    public static final String FILE_IO_RUNTIME_EXCEPTION = "Please ensure the file exists or file path has the required permissions";
    public static final String S3_FILE_IO_RUNTIME_EXCEPTION = "Please ensure provided AWS S3 credentials are correct";
    /**
     * The two literals are joined with only the leading space of the second as a separator, so the
     * first sentence runs straight into the reference text.
     */
    public static final String S3_UPLOAD_CONFIG = "Please ensure provided upload config format is valid" +
            " For reference : https://docs.aws.amazon.com/AmazonS3/latest/userguide/list_amazons3.html#amazons3-policy-keys";
    public static final String S3_UPLOAD_DENIED_CONFIG = "Please ensure user has the required permissions to perform upload";
    public static final String S3_UPLOAD_KMS_CONFIG = "Please ensure provided KMS related details are correct in upload config";
    /**
     * Shared by three S3 detailers: file I/O, upload denied and upload.
     */
    public static final String S3_UPLOAD_DENIED_BUCKET_POLICY_CONFIG = "Please ensure you have provided valid Bucket policy in UploadConfig";
    /**
     * The embedded newline splits this message onto two lines wherever it is printed as-is.
     */
    public static final String S3_OBJECT_LOCK_UPLOAD_CONFIG = "If bucket is enabled with Object Lock, \nPlease provide AWSS3ObjectLockEnabled as true in upload config";
    public static final String FORMAT_EXCEPTION = "Please check if the charset is valid";
    public static final String IMPROPER_CONFIG = "Please check the configuration provided in properties are valid";
}
