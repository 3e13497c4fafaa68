/*
 * Lists the folders and .mp3/.wav files of one directory on external storage, starting at the
 * storage root, and lets the user move down by tapping a folder, up with navigateUp, or across by
 * tapping a breadcrumb. Each move into a directory goes through loadDirectory. It rescans that
 * directory into the shared files list, sorts the list, rebinds the file list and rebuilds the
 * breadcrumb row from the path string. currentPath holds the directory being shown and is what
 * navigateUp trims. A tapped audio file is passed to the listener given in the constructor.
 * onCreateView must run before any navigation, because it creates the lists and views that
 * loadDirectory fills.
 */
package com.galbetix.photoanimation.photovideomaker.music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galbetix.photoanimation.photovideomaker.Model.FileItem;
import com.galbetix.photoanimation.photovideomaker.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Browses device storage starting at the external storage root and lists folders plus .mp3 and .wav
 * files, sorted by name, with a breadcrumb row above. Tapping a file reports its path to the
 * listener.
 */
@SuppressLint("ValidFragment")
public final class FileSelectAudioFragment extends Fragment {

    RecyclerView fileList;

    RecyclerView pathList;

    TextView emptyView;

    Context context;
    String currentPath;
    /**
     * Read once per instance. loadDirectory swaps this prefix for the word "root" and back when it
     * builds breadcrumbs, and navigateUp compares against it to decide when to leave the screen.
     */
    String storageRoot = Environment.getExternalStorageDirectory().getPath();

    /**
     * The same list object is handed to every FileListAdapter. loadDirectory clears and refills it
     * in place, so it always holds the directory loaded last.
     */
    ArrayList<FileItem> files;
    ArrayList<String> selectedPaths;
    ArrayList<Breadcrumb> pathItems;

    FileSelectListener listener;

    @SuppressLint("ValidFragment")
    public FileSelectAudioFragment(FileSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for a file that is not .mp3 or .wav; scanDirectory relies on that null to
     * filter the listing.
     */
    private static FileItem createFileItem(File f) {
        FileItem item = null;
        FileItem file = null;
        SimpleDateFormat df = new SimpleDateFormat("dd MMMM yyyy");
        String name = f.getName();
        String path = f.getPath();


        // The modified time is formatted as day, full month name and year. Parsing that text back
        // gives dateCreated as midnight of the same day, or null if parsing fails.
        String dateModified = df.format(new Date(f.lastModified()));
        Date dateCreated = null;
        try {
            dateCreated = df.parse(dateModified);
        } catch (ParseException e12) {
            e12.printStackTrace();
        }
        boolean isFile = f.isFile();
        boolean isDirectory = f.isDirectory();
        boolean isHidden = f.isHidden();
        // A directory's size is the sum of its direct child files only; subfolders add nothing. If
        // listing fails, the exception is caught and size keeps whatever was summed up to that
        // point.
        long size = 0;
        try {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (File file1 : files) {
                    if (file1.isFile()) size += file1.length();
                }
            } else if (f.isFile()) {
                size += f.length();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only .mp3 and .wav files are listed; directories are always included
        if (isFile) {
            String ext = "";
            try {
                // The extension is taken from the last dot in the whole path, dot included. With
                // no dot, lastIndexOf gives -1, substring throws, and ext becomes the full path,
                // which matches neither case below.
                ext = path.substring(path.lastIndexOf("."));
            } catch (Exception ex) {
                ext = path;
            }
            boolean isAudio = false;
            // The match is exact, so letter case counts.
            switch (ext) {
                case ".wav":
                case ".mp3":

                    isAudio = true;
                    break;

            }
            if (isAudio) {
                item = new FileItem(name, path, dateModified,
                        isFile, isDirectory, false, size, dateCreated,
                        isHidden);

                file = item;

            }

        } else {
            file = new FileItem(name, path, dateModified, isFile,
                    isDirectory, false, size, dateCreated, isHidden);

        }
        return file;
    }

    /**
     * Returns items for the non-hidden direct children of a directory, or one item if the path is
     * itself an accepted audio file. On any exception, the list built so far is returned.
     */
    private static ArrayList<FileItem> scanDirectory(String directory) {
        ArrayList<FileItem> selectedFilesPaths = new ArrayList<FileItem>();
        try {
            File dir = new File(directory);
            if (dir.isFile()) {
                if (createFileItem(dir) != null) {
                    selectedFilesPaths.add(createFileItem(dir));
                }
            } else {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isHidden()) {

                        if (createFileItem(files[i]) != null) {
                            selectedFilesPaths.add(createFileItem(files[i]));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return selectedFilesPaths;

    }

    /**
     * Does not change currentPath; each caller sets it itself, before or after this call.
     */
    private void loadDirectory(String path) {
        files.clear();
        files.addAll(scanDirectory(path));

        // Names are compared ignoring case, and folders and files are mixed in a single order.
        Collections.sort(files, (t, t1) -> t.getName().compareToIgnoreCase(t1.getName()));

        try {
            if (files.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

            fileList.setLayoutManager(new LinearLayoutManager(context));
            fileList.setAdapter(new FileListAdapter(context, files));

            File file = new File(path);
            // Build the breadcrumb entries for the current path
            String item = file.getAbsolutePath().replace(storageRoot, "root");
            String delim = "/";
            String[] tokens = item.split(delim);
            pathItems.clear();
            String path1 = "";

            // At the root, getAbsolutePath drops the trailing "/", so the text is exactly "root"
            // and a single breadcrumb pointing at the root is added.
            if (item.equalsIgnoreCase("root")) {
                pathItems.add(new Breadcrumb("root", file.getAbsolutePath()));

            } else
                for (int i = 0; i < tokens.length; i++) {
                    if (!tokens[i].equalsIgnoreCase("")) {
                        path1 = path1 + "/" + tokens[i];
                        if (!path1.equalsIgnoreCase("root")) {
                            pathItems.add(new Breadcrumb(tokens[i], path1.replace("root", storageRoot + "/")));
                            Log.e("name", "" + tokens[i]);
                            Log.e("path", "" + path1.replace("root", storageRoot + "/"));

                        }
                    }

                }
            Log.d("===>>>>>", "" + pathItems);

            pathList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            pathList.setAdapter(new BreadcrumbAdapter(context, pathItems));

        } catch (Exception e) {
        }

    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fileselectaudio, container, false);

        context = getActivity();

        files = new ArrayList<FileItem>();
        selectedPaths = new ArrayList<String>();
        pathItems = new ArrayList<Breadcrumb>();

        fileList = (RecyclerView) view.findViewById(R.id.mlist);
        pathList = (RecyclerView) view.findViewById(R.id.ll_listview_top);
        emptyView = (TextView) view.findViewById(R.id.tv_no_data);
        emptyView.setVisibility(View.GONE);

        // Starts at the root with a trailing "/". File equality ignores that slash, so navigateUp
        // called from here finishes the host activity.
        currentPath = storageRoot + "/";
        loadDirectory(currentPath);


        return view;
    }

    /**
     * Drops the last "/" segment, so "<root>/Music" goes to "<root>". At the storage root, in any
     * spelling (with or without the trailing "/", or the "//" form that breadcrumb taps produce),
     * the host activity finishes with result false.
     */
    public final void navigateUp() {
        if (currentPath != null) {
            // Example: "R/Music" gives "R". A path with no "/" gives -1, substring throws, and the
            // catch finishes the activity the same way as at the root.
            int lastSlash = currentPath.lastIndexOf("/");
            try {
                String p = currentPath.substring(0, lastSlash);
                if (!new File(currentPath).equals(new File(storageRoot))) {
                    files.clear();
                    loadDirectory(p);
                    // The parent is loaded first and then becomes currentPath, so the next call
                    // trims one more segment.
                    currentPath = p;
                } else {
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("result", false);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("result", false);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        } else {
            // currentPath is null only before onCreateView has run; in that case the host finishes
            // too.
            if (getActivity() != null) {
                Intent intent = new Intent();
                intent.putExtra("result", false);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    }


    public final class FileListAdapter extends RecyclerView.Adapter {
        private ArrayList<FileItem> items;
        Context context;
        boolean selectable = false;

        public FileListAdapter(Context context, ArrayList<FileItem> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.dir_listview_content, viewGroup, false);
            return new FileViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FileViewHolder mHolder = (FileViewHolder) holder;

            final FileItem item = items.get(position);
            mHolder.nameText.setText(item.getName());
            if (item.isDirectory()) {
                try {
                    Glide.with(context).load(R.drawable.floder).into(mHolder.iconView);
                } catch (Exception e1) {

                }
            } else if (item.isFile()) {
                try {
                    Glide.with(context)
                            .load(R.drawable.ic_sb_play_circle).into(mHolder.iconView);
                } catch (Exception e1) {

                }

            }


            // The lambda captures the item bound to this row now, not the row's position.
            mHolder.rootLayout.setOnClickListener(v -> {

                if (item.isDirectory()) {
                    pathItems.add(new Breadcrumb(item.getName(), item.getPathFile()));
                    currentPath = item.getPathFile();
                    loadDirectory(currentPath);
                } else if (item.isFile()) {
                    // Only .mp3 and .wav files pass createFileItem, so the listener only receives
                    // such paths.
                    listener.onPathSelected(item.getPathFile());
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class FileViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;
            ImageView iconView;


            RelativeLayout rootLayout;

            public FileViewHolder(View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.txt_name_folderr);
                iconView = (ImageView) itemView.findViewById(R.id.img_folderr);

                rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_main_folder);


            }
        }
    }

    /**
     * Tapping a breadcrumb makes its stored path current and reloads it. navigateUp then trims
     * from that path, which may contain "//".
     */
    public final class BreadcrumbAdapter extends RecyclerView.Adapter {
        ArrayList<Breadcrumb> items;
        Context context;

        public BreadcrumbAdapter(Context context, ArrayList<Breadcrumb> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.top_adapter, viewGroup, false);
            return new BreadcrumbViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BreadcrumbViewHolder mHolder = (BreadcrumbViewHolder) holder;
            mHolder.label.setText(items.get(position).label);
            mHolder.label.setOnClickListener(v -> {
                currentPath = items.get(position).path;
                loadDirectory(currentPath);
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public final class BreadcrumbViewHolder extends RecyclerView.ViewHolder {

            TextView label;

            public BreadcrumbViewHolder(View itemView) {
                super(itemView);
                label = (TextView) itemView
                        .findViewById(R.id.tv_top);
            }
        }
    }

    public interface FileSelectListener {
        void onPathSelected(String path);
    }

}
