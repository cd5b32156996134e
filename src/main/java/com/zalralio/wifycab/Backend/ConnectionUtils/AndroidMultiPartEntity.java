/*
 * Extends Apache's MultipartEntity so that, as the body is written to the connection, a listener
 * receives the running total of bytes sent. writeTo wraps the output stream in
 * CountingOutputStream, which passes every write on and then reports the total so far.
 */
package com.zalralio.wifycab.Backend.ConnectionUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity( ProgressListener l)
    {
        super();
        this.listener = l;
    }

    public AndroidMultiPartEntity( HttpMultipartMode mode, ProgressListener l)
    {
        super( mode );
        this.listener = l;
    }

    public AndroidMultiPartEntity( HttpMultipartMode mode, String boundary, Charset charset, ProgressListener l)
    {
        super( mode, boundary, charset );
        this.listener = l;
    }

    @Override
    public void writeTo( OutputStream outstream) throws IOException {
        // A new counting wrapper is made for each write of the body, so the count starts again at
        // 0 each time.
        super.writeTo( new CountingOutputStream( outstream, this.listener));
    }

    public static interface ProgressListener{
        void transferred( long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener l){
            super( out );
            this.listener = l;
            transferred = 0;
        }

        @Override
        public void write( byte[] b, int off, int len) throws IOException {
            out.write( b, off, len);
            // The listener gets the running total, not the chunk size; writes of 4096 and then
            // 1000 bytes report 4096 and then 5096.
            this.transferred += len;
            this.listener.transferred( this.transferred);
        }

        @Override
        public void write( int b) throws IOException{
            out.write( b);
            this.transferred++;
            this.listener.transferred( this.transferred);
        }
    }
}
