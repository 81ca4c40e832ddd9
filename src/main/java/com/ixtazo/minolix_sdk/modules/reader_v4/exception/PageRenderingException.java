/*
 * A checked exception for a page rendering failure that carries the failed page number along with
 * the underlying cause.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.exception;

public class PageRenderingException extends Exception
{
    private final int page;

    public PageRenderingException( int page, Throwable cause )
    {
        super( cause );
        this.page = page;
    }

    public int getPage()
    {
        return page;
    }

}
