/*
 * Runs each intent on the IntentService worker thread, downloading the feed at the URL extra and
 * parsing it into a FeedStorage for the channel. Before parsing, the regular path looks at the
 * first 1024 bytes to pick RDF, RSS or Atom parser nodes, then pushes those bytes back so the
 * parser reads from the start. The Flickr path skips that check and always uses a single RSS node.
 * A FEED_STARTING broadcast goes out before each download and FEED_PROCESSED after it, once the
 * shared static counter drops back to zero. The running parser is kept in a static field so
 * onDestroy can stop it. Errors are reported as toasts posted to a Handler created on the thread
 * that runs onCreate.
 */
package com.mivorio.dev335074.app379241;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.xml.parser.FeedParser;
import com.xml.parser.XmlParseException;
import com.xml.parser.handler.ParserNode;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class RssService extends IntentService
{

    /**
     * Counts passes in progress across all instances in the process: it rises before a download
     * and falls after it, and FEED_PROCESSED is sent only when it reaches zero.
     */
    private static int activeFeedCount = 0;
    /**
     * The parser of the current pass, set just before parse and cleared at the end of
     * onHandleIntent, so onDestroy can reach it.
     */
    private static FeedParser<FeedStorage> activeParser = null;
    /**
     * Stays -1 until an intent with extras arrives; Bundle.getLong gives 0 if CHANNEL_ID is
     * absent.
     */
    private long channelId;
    private String feedUrl;
    /**
     * Toasts go through this weak reference; the strong handler field below is what keeps the
     * Handler reachable while the service lives.
     */
    private WeakReference<Handler> handlerRef;
    private Handler handler;
    private FeedStorage feedWriter;
    private FeedParserFactory parserFactory;

    public RssService()
    {
        super("RssService");
        channelId = -1L;
        feedUrl = "";
        handlerRef = null;
        feedWriter = null;
        parserFactory = new FeedParserFactory();
    }

    /**
     * Does nothing before onCreate has created the handler, or if the handler is gone, so
     * reporting an error can never throw here.
     */
    private void showToast(String message)
    {
        if (handlerRef != null)
        {
            Handler handler = handlerRef.get();
            if (handler != null)
                handler.post(new ToastRunnable(message));
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Service lifecycle callbacks run on the main thread, so the Handler is bound to the main
        // looper and toasts posted from the worker thread show there.
        handler = new Handler();
        handlerRef = new WeakReference<>(handler);
    }

    @Override
    public void onDestroy()
    {
        if (activeParser != null)
        {
            // After parse returns, feedComplete takes this flag, so a pass stopped here counts as
            // incomplete and skips the stale-item deletion.
            activeParser.running = false;
            activeParser = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // Reset for every intent; an intent without extras does nothing at all, not even a
        // broadcast.
        feedUrl = "";
        if (bundle != null)
        {
            channelId = bundle.getLong("CHANNEL_ID");
            feedUrl = bundle.getString("URL");
            boolean mediaSupport = bundle.getBoolean("MEDIA_SUPPORT");
            // Defaults to false, which takes the regular path with format detection and redirects.
            boolean flickrActivity = bundle.getBoolean("FLICKR_ACTIVITY", false);
            Intent startingIntent = new Intent();
            startingIntent.setAction("com.mivorio.dev335074.app379241.intent.action.FEED_STARTING");
            startingIntent.addCategory(Intent.CATEGORY_DEFAULT);
            startingIntent.putExtra("URL", feedUrl);
            startingIntent.putExtra("STARTING", true);
            // Listeners hear of the start before any network work, even if the download then
            // fails.
            sendBroadcast(startingIntent);
            activeFeedCount++;
            // Taken before any item is written, so the same value serves as the stored refresh
            // time and as the cutoff for deleting stale items.
            String refreshDate = RefreshDateFormatter.getCurrentDateString();
            boolean feedComplete = false;
            String channelKey = String.valueOf(channelId);
            // The refresh time is saved under the channel id as a string key, before the download,
            // so it is recorded even when the fetch fails; commit writes synchronously.
            SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev335074.app379241.RssRefreshDates", MODE_PRIVATE);
            if (sharedpreferences != null)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                if (editor != null)
                {
                    editor.putString(channelKey, refreshDate);
                    editor.commit();
                }
            }
            if (!flickrActivity)
            {
                boolean isPinterest = false;
                // True only for a non-empty URL containing the Pinterest host; a null or empty URL
                // stays false.
                if (feedUrl != null && !feedUrl.equals(""))
                    isPinterest = feedUrl.contains("www.pinterest.com");
                feedWriter = new FeedStorage(getContentResolver(), channelId, mediaSupport, isPinterest);
                feedWriter.open();
                System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev335074.app379241)");
                HttpClient httpClient = new DefaultHttpClient();
                HttpParams httpparams = httpClient.getParams();
                try
                {
                    HttpGet httpget = new HttpGet(feedUrl);
                    // Socket read timeout of 10000 ms, i.e. 10 seconds of silence; no connection
                    // timeout is set here.
                    httpparams.setParameter("http.socket.timeout", 10000);
                    httpparams.setParameter("http.useragent", "Mozilla/5.0 (com.mivorio.dev335074.app379241)");
                    // Redirects are followed on this path; the Flickr path below turns them off.
                    HttpClientParams.setRedirecting(httpparams, true);
                    HttpResponse httpresponse = httpClient.execute(httpget);
                    InputStream inputstream = httpresponse.getEntity().getContent();
                    Header header = httpresponse.getFirstHeader("Content-Encoding");
                    boolean isGzip = false;
                    if (header != null)
                    {
                        // Compared ignoring case, so "GZIP" matches but "x-gzip" does not.
                        isGzip = header.getValue().equalsIgnoreCase("gzip");
                    }
                    if (isGzip)
                        inputstream = new GZIPInputStream(inputstream);
                    PushbackInputStream pushbackStream = null;
                    try
                    {
                        // The pushback buffer is 1024 bytes, the size of head below, so unread can
                        // put back everything one read returns.
                        pushbackStream = new PushbackInputStream(new SkipFullyInputStream(inputstream), 1024);
                        // Peek at the start of the feed to pick the matching parsers
                        byte[] head = new byte[1024];
                        // A single read may return fewer than 1024 bytes, or -1 on an empty body;
                        // headText is built from the whole array, including zero bytes past
                        // headLength.
                        int headLength = pushbackStream.read(head);
                        String headText = new String(head);
                        boolean isRdf = headText.contains("<rdf:RDF");
                        // A plain substring test: an RSS document whose first 1024 bytes contain
                        // "<feedburner:info" also sets isAtom, so both RSS and Atom nodes are
                        // added. A root tag that starts after byte 1024 is not seen.
                        boolean isAtom = headText.contains("<feed");
                        boolean isRss = headText.contains("<rss");
                        // Puts the peeked bytes back so the parser starts at the first byte of the
                        // document; nothing is unread when read returned -1.
                        if (headLength > 0)
                            pushbackStream.unread(head, 0, headLength);
                        // No known root element: try both RSS and Atom
                        if (!isRdf && !isAtom && !isRss)
                        {
                            isRss = true;
                            isAtom = true;
                        }
                        // Nodes are added in a fixed order: RDF and its extension first, then RSS,
                        // then Atom. For example, a head with only "<rss" yields a single RSS
                        // node.
                        ArrayList<ParserNode<FeedStorage>> nodeList = new ArrayList<>();
                        if (isRdf)
                        {
                            parserFactory.add(nodeList, new FeedParserFactory.RdfParser(), mediaSupport, true);
                            parserFactory.add(nodeList, new FeedParserFactory.RdfExtensionParser(), mediaSupport, true);
                        }
                        if (isRss)
                            parserFactory.add(nodeList, new FeedParserFactory.RssParser(mediaSupport), mediaSupport, true);
                        if (isAtom)
                            parserFactory.add(nodeList, new FeedParserFactory.AtomParser(), mediaSupport, true);
                        ParserNode[] parserNodes = nodeList.toArray(new ParserNode[nodeList.size()]);
                        FeedParser<FeedStorage> parser = activeParser = new FeedParser<>(parserNodes);
                        parser.parse(pushbackStream, feedWriter);
                        // Only a parse that ends with running still true counts as complete.
                        feedComplete = parser.running;
                    }
                    catch (XmlParseException parseException)
                    {
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    catch (RuntimeException exception)
                    {
                        // other parser errors are ignored; I/O errors go to the catch below
                    }
                    finally
                    {
                        if (pushbackStream != null)
                            pushbackStream.close();
                        // Closed after the pushback wrapper, in the finally block, so the response
                        // stream is released on every outcome.
                        inputstream.close();
                    }
                }
                catch (UnknownHostException unknownHostException)
                {
                    showToast(getString(R.string.unable_to_resolve_host));
                }
                catch (IOException ioException)
                {
                    showToast(ioException.getMessage());
                }
                catch (IllegalArgumentException illegalArgumentException)
                {
                    showToast(illegalArgumentException.getMessage());
                }
                catch (IllegalStateException illegalStateException)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
                catch (RuntimeException runtimeException)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
            } else
            {
                // Flickr feeds always get media support on and the Pinterest flag off, whatever
                // the extras say.
                feedWriter = new FeedStorage(getContentResolver(), channelId, true, false);
                feedWriter.open();
                System.setProperty("httpclient.useragent", "com.mivorio.dev335074.app379241");
                HttpClient flickrClient = new DefaultHttpClient();
                HttpParams flickrParams = flickrClient.getParams();
                try
                {
                    HttpGet flickrGet = new HttpGet(feedUrl);
                    flickrParams.setParameter("http.socket.timeout", 10000);
                    // Redirects are off here, and the socket timeout is again 10 seconds.
                    HttpClientParams.setRedirecting(flickrParams, false);
                    HttpResponse flickrResponse = flickrClient.execute(flickrGet);
                    InputStream flickrInput = flickrResponse.getEntity().getContent();
                    Header flickrHeader = flickrResponse.getFirstHeader("Content-Encoding");
                    boolean isGzip = false;
                    if (flickrHeader != null)
                    {
                        isGzip = flickrHeader.getValue().equalsIgnoreCase("gzip");
                    }
                    if (isGzip)
                        flickrInput = new GZIPInputStream(flickrInput);
                    PushbackInputStream flickrStream = null;
                    try
                    {
                        // No sniffing and no SkipFullyInputStream on this path; the response goes
                        // straight to the single RSS node.
                        flickrStream = new PushbackInputStream(flickrInput, 1024);
                        ArrayList<ParserNode<FeedStorage>> nodeList = new ArrayList<>();
                        parserFactory.add(nodeList, new FeedParserFactory.RssParser(true), true, false);
                        ParserNode[] parserNodes = nodeList.toArray(new ParserNode[nodeList.size()]);
                        FeedParser<FeedStorage> parser = activeParser = new FeedParser<>(parserNodes);
                        parser.parse(flickrStream, feedWriter);
                        feedComplete = parser.running;
                    }
                    catch (XmlParseException parseException)
                    {
                        showToast(getString(R.string.error_parsing_xml));
                    }
                    catch (RuntimeException exception)
                    {
                        // other parser errors are ignored; I/O errors go to the catch below
                    }
                    finally
                    {
                        if (flickrStream != null)
                            flickrStream.close();
                        flickrInput.close();
                    }
                }
                catch (UnknownHostException unknownHostException)
                {
                    showToast(getString(R.string.unable_to_resolve_host));
                }
                catch (IOException ioException)
                {
                    showToast(ioException.getMessage());
                }
                catch (IllegalArgumentException illegalArgumentException)
                {
                    showToast(illegalArgumentException.getMessage());
                }
                catch (IllegalStateException illegalStateException)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
                catch (RuntimeException runtimeException)
                {
                    showToast(getString(R.string.invalid_url_unable_to_process_data));
                }
            }
            // Closed after either path, whether the download succeeded, failed or was stopped.
            feedWriter.close();
            activeFeedCount--;
            // Removes this channel's items last updated before refreshDate, that is, items this
            // pass did not write, but only after a pass that read the whole feed.
            if (bundle.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false) && feedComplete)
                getContentResolver().delete(FeedContract.ItemsTable.CONTENT_URI, "channel_id= ? AND last_update < ?", new String[] {
                    String.valueOf(channelId), refreshDate
                });
            // With other passes still counted, no FEED_PROCESSED is sent for this one.
            if (activeFeedCount == 0)
            {
                Intent processedIntent = new Intent();
                processedIntent.setAction("com.mivorio.dev335074.app379241.intent.action.FEED_PROCESSED");
                processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                processedIntent.putExtra("URL", feedUrl);
                processedIntent.putExtra("STARTING", false);
                sendBroadcast(processedIntent);
            }
            activeParser = null;
        }
    }

    final class ToastRunnable
        implements Runnable
    {

        String message;

        @Override
        public final void run()
        {
            Toast.makeText(RssService.this, message, Toast.LENGTH_SHORT).show();
        }

        public ToastRunnable(String message)
        {
            this.message = message;
        }
    }


    // Keeps skipping until the requested count is reached or the stream ends
    static final class SkipFullyInputStream extends FilterInputStream
    {

        /**
         * When in.skip returns 0, which can happen before the end, one read() tells a stall from
         * the end: -1 stops the loop, any byte counts as one skipped. For example, skip(10) with
         * steps of 4, then 0 with a byte read, then 5, returns 10. Fewer than requested comes back
         * only at end of stream, and a count of zero or less returns 0.
         */
        @Override
        public final long skip(long byteCount)
            throws IOException
        {
            long skipped;
            long step;
            for (skipped = 0L; skipped < byteCount; skipped += step)
            {
                long remaining = byteCount - skipped;
                step = in.skip(remaining);
                if (step == 0L)
                {
                    int next = read();
                    if (next < 0)
                        break;
                    step = 1L;
                }
            }

            return skipped;
        }

        public SkipFullyInputStream(InputStream inputstream)
        {
            super(inputstream);
        }
    }

}
