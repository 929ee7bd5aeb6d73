/*
 * Lists downloads held by a download service, looked up on the hosting activity, and lets the user
 * start, stop or delete them. The adapter reads the service's list on every call and keeps no copy
 * of its own. A registered observer redraws the rows whenever the service reports a change. Each
 * row's toggle starts or stops its download through onCheckedChanged. A long-press context menu
 * offers start, stop and delete, and an options menu item stops all downloads.
 */
package com.valteza.comm.test.fragment;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valteza.comm.R;
import com.valteza.comm.net.DownloadManager;
import com.valteza.comm.test.activity.i.Download;

/**
 * 简单的下载管理
 *
 */
public class DownloadFragment extends ListFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The download service; handlers declare local bean variables also named download, so
     * this.download is used where both are in scope.
     */
    Download download;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //系统默认菜单
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressLint("ServiceCast")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looked up before the adapter is created, since every adapter method reads the service's
        // list.
        download = (Download) getActivity().getSystemService("download_service");
        // When the service reports a change, the adapter is told to redraw its rows from the
        // current list.
        download.registerDownloadObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                ((BaseAdapter) getListAdapter()).notifyDataSetChanged();
            }
        });

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder viewHolder;
                // Views are looked up once per inflated row and cached in its tag, and recycled
                // rows reuse them.
                if (convertView == null) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_download, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                    viewHolder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                    viewHolder.toggleButton1 = (ToggleButton) convertView.findViewById(R.id.toggleButton1);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                com.valteza.comm.test.db.bean.Download download = getItem(position);
                viewHolder.textView1.setText(download.title);
                setProgressBar(viewHolder.progressBar1, download.progress);
                setToggleButton(viewHolder.toggleButton1, download.state, download);

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // Row ids come from the stored record's _id, not from the position.
                return download.getDownloads().get(position)._id;
            }

            @Override
            public com.valteza.comm.test.db.bean.Download getItem(int position) {
                return download.getDownloads().get(position);
            }

            @Override
            public int getCount() {
                return download.getDownloads().size();
            }

            private void setProgressBar(ProgressBar progressBar, int progress) {
                progressBar.setProgress(progress);
            }

            private void setToggleButton(ToggleButton toggleButton, int state, com.valteza.comm.test.db.bean.Download download) {
                // The listener is removed while the checked state is set; otherwise binding a
                // recycled row would fire onCheckedChanged and start or stop a download nobody
                // touched. The tag carries the bean, so the handler knows which download the
                // toggle belongs to.
                toggleButton.setOnCheckedChangeListener(null);
                toggleButton.setTag(download);
                // Checked only when the state equals the DOWNLOAD state's value; every other state
                // shows unchecked.
                toggleButton.setChecked(state == DownloadManager.DownloadState.DOWNLOAD.getValue());
                toggleButton.setOnCheckedChangeListener(DownloadFragment.this);
            }

            class ViewHolder {
                TextView textView1;
                ProgressBar progressBar1;
                ToggleButton toggleButton1;
            }
        };

        setListAdapter(baseAdapter);
        // 注册ContextMenu
        registerForContextMenu(getListView());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles with no tag are ignored; rows bound through setToggleButton always carry their
        // bean.
        if (buttonView.getTag() != null) {
            com.valteza.comm.test.db.bean.Download download = (com.valteza.comm.test.db.bean.Download) buttonView.getTag();
            if (isChecked)
                this.download.download(download.url, download.destPath);
            else
                this.download.stopDownload(download.url, download.destPath);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The long-pressed position selects the record whose title heads the menu.
        com.valteza.comm.test.db.bean.Download download = (com.valteza.comm.test.db.bean.Download) getListAdapter().getItem(adapterContextMenuInfo.position);
        menu.setHeaderTitle(download.title);
        // Item ids 0, 1 and 2 are the values onContextItemSelected switches on.
        menu.add(0, 0, 0, "start");
        menu.add(0, 1, 0, "stop");
        menu.add(0, 2, 0, "delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // true marks the item as handled; unknown ids go to the superclass, and its result is
        // returned instead.
        boolean b = true;
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The record is read again from the adapter, using the position stored in the menu info.
        com.valteza.comm.test.db.bean.Download download = (com.valteza.comm.test.db.bean.Download) getListAdapter().getItem(adapterContextMenuInfo.position);
        String url = download.url;
        String destPath = download.destPath;
        switch (item.getItemId()) {
            case 0:
                this.download.download(url, destPath);
                break;
            case 1:
                this.download.stopDownload(url, destPath);
                break;
            case 2:
                this.download.deleteDownload(url, destPath);
                break;
            default:
                b = super.onContextItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.download_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        // Only stopAllDownload is handled here; other items fall through to the superclass.
        if (item.getItemId() == R.id.stopAllDownload) {
            download.stopAllDownload();
            b = true;
        } else {
            b = super.onOptionsItemSelected(item);
        }
        return b;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        download = null;
    }
}
