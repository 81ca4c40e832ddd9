/*
 * Builds an IllegalArgumentException whose message names an enrichment's image path, x and y
 * position, x and y alignment and the reason it is invalid, with optional metadata at the end.
 * Every constructor ends in the seven-argument one, which formats the message first and then
 * stores the fields.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.exception;

public class IllegalEnrichmentException extends IllegalArgumentException {
    private final String  cause;
    private final String  imgFilePath;
    private final float   x;
    private final float   y;
    private final float   alignmentX;
    private final float   alignmentY;

    public IllegalEnrichmentException( String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY ) {
        this(cause, imgFilePath, x, y, alignmentX, alignmentY, "");
    }

    /**
     * Copies only the six stored values from the source exception. Its metadata is not carried
     * over, because metadata exists only inside its message.
     */
    public IllegalEnrichmentException( IllegalEnrichmentException enrichmentException, String metadata ) {
        this(enrichmentException.cause, enrichmentException.imgFilePath, enrichmentException.x,
                enrichmentException.y, enrichmentException.alignmentX, enrichmentException.alignmentY, metadata);
    }

    public IllegalEnrichmentException( String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY, String metadata ) {
        super(getMessage(cause, imgFilePath, x, y, alignmentX, alignmentY, metadata));

        this.cause = cause;
        this.imgFilePath = imgFilePath;
        this.x = x;
        this.y = y;
        this.alignmentX = alignmentX;
        this.alignmentY = alignmentY;
    }

    private static String getMessage( String cause, String imgFilePath, float x, float y, float alignmentX, float alignmentY, String metadata ) {
        // An empty metadata string leaves out the Metadata suffix. %f prints each float with six
        // decimals, so an x of 1.5 appears as 1.500000.
        if (metadata.length() == 0) {
            return String.format("Enrichment with path %s, xPos %f, yPos %f, xAlignment %f, yAlignment %f is invalid: %s", imgFilePath, x, y, alignmentX, alignmentY, cause);
        }

        return String.format("Enrichment with path %s, xPos %f, yPos %f, xAlignment %f, yAlignment %f is invalid: %s. Metadata: %s", imgFilePath, x, y, alignmentX, alignmentY, cause, metadata);
    }
}
