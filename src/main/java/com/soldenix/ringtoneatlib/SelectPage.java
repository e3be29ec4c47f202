/*
 * Shows a searchable list of music files from the device's external media store and opens the make
 * page for the chosen track. Each change to the search field reruns a content resolver query and
 * swaps the resulting cursor into the adapter. onItemClick reads the same rows through mCursor,
 * while the adapter reads them through mCsr. onResume clears the filter, which fires that query,
 * and onPause closes the cursor and hides the keyboard. Album art arrives through the adapter's
 * handler, which updates only rows still on screen.
 */
package com.soldenix.ringtoneatlib;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class SelectPage extends MyView implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, TextView.OnEditorActionListener {

    private Handler _Handler = new Handler();
    /**
     * The column order fixes the indices read elsewhere: 1 title, 3 duration, 4 album id, 5 album,
     * 7 artist and 8 file path.
     */
    private final String[] SONG_PROJECTION = new String[] {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.TRACK, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.DATA };

    private ListView mList;

    private MyListAdapter mAdapter;
    private Cursor mCursor;

    private TextView mText;
    private TextView mNoItem;

    public SelectPage(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.select_page, this, true);

        mList = (ListView) findViewById(R.id.track_list);
        mList.setSelector(R.drawable.list_selector);
        mList.setOnItemClickListener(this);

        mText = (TextView) findViewById(R.id.search_filter);
        mText.addTextChangedListener(this);
        mText.setOnEditorActionListener(this);

        mNoItem = (TextView) findViewById(R.id.no_list);

        // mCursor is still null here, so the list stays empty until onTextChanged supplies a
        // cursor.
        mAdapter = new MyListAdapter(mMain, mCursor, SONG_PROJECTION);
        mList.setAdapter(mAdapter);
    }

    public void onResume() {
        super.onResume();

        // The thread only posts back to _Handler, so setText runs on the UI thread after onResume
        // returns. Clearing the field fires onTextChanged, which loads the unfiltered list.
        new Thread() {
            public void run() {
                _Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mText.setText("");
                    }
                });
            }
        }.start();
    }

    public void onPause() {
        super.onPause();
        // Releases the query cursor; the filter reset in onResume builds a fresh one.
        if (mCursor != null) mCursor.close();

        InputMethodManager imm = (InputMethodManager) mMain
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The list position maps directly to a cursor row because the adapter shows rows in cursor
        // order. If moveToPosition fails, nothing is opened.
        if (mCursor.moveToPosition(position)) {
            String title = mCursor.getString(1);

            String duration = mCursor.getString(3);

            String albumid = mCursor.getString(4);
            String album = mCursor.getString(5);

            String artist = mCursor.getString(7);
            String path = mCursor.getString(8);

            mMain.openMakePage(title, duration, albumid, album, artist, path);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String t = mText.getText().toString();

        // All three LIKE patterns test the file path: it must contain "mp3", must contain the
        // typed text, and must not lie under espeak-data/scratch. Typing "love" gives "%love%". A
        // % or _ typed by the user still acts as a wildcard.
        String[] parameter = { "%mp3%", "%" + t + "%",
                "%espeak-data/scratch%" };

        // Results are ordered with the newest media ids first. The returned cursor replaces
        // mCursor, which onItemClick also reads.
        mCursor = mMain.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION,
                "(_DATA LIKE ?) AND (_DATA LIKE ?) AND (_DATA NOT LIKE ?) AND is_music=1",
                parameter, "_id DESC");

        // changeCursor closes the previous cursor, as CursorAdapter does, and the override also
        // updates mCsr.
        mAdapter.changeCursor(mCursor);

        // An empty result shows no_music when the filter is empty and no_search otherwise.
        if (mAdapter.getCount() == 0) {
            if (t.length() == 0)
                mNoItem.setText(mMain.getString(R.string.no_music));
            else
                mNoItem.setText(mMain.getString(R.string.no_search));
            mNoItem.setVisibility(View.VISIBLE);
        } else {
            mNoItem.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) mMain
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mText.getWindowToken(), 0);
        // Returning false lets the editor's default action proceed after the keyboard is hidden.
        return false;
    }

    /**
     * Holds the cached child views of a row and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        TextView text1;
        TextView text2;
        ImageView iv;
    }

    class MyListAdapter extends SimpleCursorAdapter {
        Activity mCtx;
        Cursor mCsr;
        ListView mList;

        /**
         * Expects messages carrying a Drawable in msg.obj and a list position in msg.arg1, and
         * turns the position into a child index. For example, with first visible position 10, pos
         * 12 goes to child 2, while pos 5 gives -3 and is dropped because that row is not on
         * screen.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Drawable dw = (Drawable) msg.obj;
                int pos = msg.arg1;

                int firstPosition = mList.getFirstVisiblePosition();
                int wantedChild = pos - firstPosition;
                if (wantedChild < 0 || wantedChild >= mList.getChildCount()) {
                    return;
                }
                View wantedView = mList.getChildAt(wantedChild);
                ViewHolder holder = (ViewHolder) wantedView.getTag();
                holder.iv.setImageDrawable(dw);
            }
        };

        MyListAdapter(Activity ctx, final Cursor c, final String[] from) {
            super(ctx, R.layout.mylist_item, c, from, null);
            mCtx = ctx;
            mCsr = c;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            super.changeCursor(cursor);

            // Keeps mCsr pointing at the cursor the superclass now uses, since getView reads its
            // rows from mCsr.
            mCsr = cursor;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            View row = null;
            ViewHolder holder = null;

            // The ListView is taken from the parent on the first getView call, so the handler can
            // map positions to children.
            if (mList == null)
                mList = (ListView) parent;

            // A recycled view already carries its ViewHolder tag, so only new rows are inflated.
            if (view == null) {
                row = mCtx.getLayoutInflater().inflate(R.layout.mylist_item,
                        null);
                holder = new ViewHolder();

                holder.iv = (ImageView) row.findViewById(R.id.album_img);
                holder.text1 = (TextView) row.findViewById(R.id.track);
                holder.text2 = (TextView) row.findViewById(R.id.artist);

                row.setTag(holder);
            } else {
                row = view;
                holder = (ViewHolder) row.getTag();
            }

            if (mCsr.moveToPosition(position)) {
                String title = mCsr.getString(1);

                String albumid = mCsr.getString(4);
                String album = mCsr.getString(5);

                String artist = mCsr.getString(7) + " - " + album;

                // Image
                holder.iv.setImageDrawable(mApp.getImage(albumid, position,
                        mHandler));

                holder.text1.setText(title);
                holder.text2.setText(artist);

                // Even positions use listbg1 and odd ones listbg2, giving alternating row
                // backgrounds.
                if (position % 2 == 0)
                    row.setBackgroundResource(R.drawable.listbg1);
                else
                    row.setBackgroundResource(R.drawable.listbg2);
            } else {
                row = null;
            }

            return row;
        }

    }

}
