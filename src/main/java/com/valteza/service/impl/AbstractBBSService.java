/*
 * Builds the BBS service on top of the user service, covering posts, replies and columns. Each
 * method forwards to the shared AbstractBBSApi singleton and adds the caller's id from getUserId()
 * and a page size. Posting, editing and replying with images first upload the images through
 * uploadAtts. The returned comma-separated id string is then turned into an int array and sent
 * with the text; a failed upload gives a result with resultCode 1 and no text call is made.
 * getPost(int) adds canModify and collect flags to the fetched post, and getSendPostColumns keeps
 * only leaf columns.
 */
package com.valteza.service.impl;

import android.content.Context;

import com.valteza.api.bean.Result;
import com.valteza.api.bean.bbs.CollectResult;
import com.valteza.api.bean.bbs.ColumnListResult;
import com.valteza.api.bean.bbs.PostBean;
import com.valteza.api.bean.bbs.PostListResult;
import com.valteza.api.bean.bbs.PostResult;
import com.valteza.api.bean.bbs.ReplyListResult;
import com.valteza.api.bean.bbs.UploadAttsResult;
import com.valteza.api.impl.AbstractBBSApi;
import com.valteza.service.BBSService;

/**
 * Holds only constructors and static factories; the behaviour lives in the nested _BBSService.
 */
public abstract class AbstractBBSService extends AbstractUserService._UserService implements
        BBSService {

    /**
     * Package-private, so outside code gets instances through newInstance, newInstance_2 or
     * newBBSService.
     */
    static class _BBSService extends AbstractBBSService {
        /**
         * Replaces any page size of zero or less, e.g. getPost(5, 1, 0) asks for 10 items.
         */
        static final int DEFAULT_PAGESIZE = 10;

        public _BBSService(Context context) {
            super(context);
        }

        @Override
        public ColumnListResult getColumn(int parentId, int currentPage,
                int pageSize) {
            // The user id goes with the column request, while getPost(int, int, int) sends -1 as
            // its fourth argument instead.
            return AbstractBBSApi.getInstance().getColumn(parentId, currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize), getUserId());
        }

        @Override
        public PostListResult getPost(int columnId, int currentPage,
                int pageSize) {
            return AbstractBBSApi.getInstance().getPost(columnId, currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize), -1);
        }

        @Override
        public PostResult post(int columnId, String title, String content,
                String[] imgs, String[] thumbnailImgs, int[] AtUserIds) {

            PostResult result;
            // Without images the post is sent at once with an empty attachment id array, and no
            // upload happens.
            if (imgs == null || imgs.length == 0) {
                result = AbstractBBSApi.getInstance().post(columnId, title, content,
                        new int[0], getUserId());
            } else {

                // Images and thumbnails are uploaded first because the post must reference the
                // attachment ids the upload returns.
                UploadAttsResult uploadAttsResult = uploadAtts(imgs, thumbnailImgs);
                // A null or non-zero upload result stops the post: a local PostResult with
                // resultCode 1 is returned and the post API is never called.
                if (uploadAttsResult == null
                        || uploadAttsResult.resultCode != 0) {
                    result = new PostResult();
                    result.resultCode = 1;
                } else {
                    // The ids arrive as one comma-separated string, e.g. "12,7" becomes {12, 7}; a
                    // non-numeric piece makes Integer.parseInt throw NumberFormatException out of
                    // this method.
                    String[] sids = uploadAttsResult.ids.split(",");

                    int[] ids = new int[sids.length];
                    // Fills the array back to front, but each id keeps the index it had in the
                    // string, so the order is preserved.
                    for (int i = sids.length - 1; i >= 0; i--) {
                        ids[i] = Integer.parseInt(sids[i]);
                    }

                    result = AbstractBBSApi.getInstance().post(columnId, title, content,
                            ids, getUserId());
                }

            }

            // Mentions are only sent after a successful post, because they need the new post's id.
            if (result == null || result.resultCode != 0) {

            } else {
                if (AtUserIds != null && AtUserIds.length > 0) {
                    for (int atUserId : AtUserIds) {
                        // Each mentioned user costs one collect call with type 3, the new post id
                        // and that user's id; the results of these calls are ignored.
                        AbstractBBSApi.getInstance().collect(result.id, 3,
                                atUserId, getUserId());
                    }
                }
            }

            return result;
        }

        @Override
        public PostListResult search(String word, int currentPage, int pageSize) {
            // Search sends no user id, only the word and the paging values.
            return AbstractBBSApi.getInstance().search(word, currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public PostResult modifyPost(int postId, String title, String content,
                String[] imgs, String[] thumbnailImgs) {

            // Unlike post and reply, the upload runs even when imgs is null or empty, and a failed
            // upload returns resultCode 1 without calling modifyPost on the API.
            UploadAttsResult uploadAttsResult = uploadAtts(imgs, thumbnailImgs);
            PostResult result;
            if (uploadAttsResult == null
                    || uploadAttsResult.resultCode != 0) {
                result = new PostResult();
                result.resultCode = 1;
            } else {
                // Parses the ids the same way as post: comma-split, then Integer.parseInt per
                // piece.
                String[] sids = uploadAttsResult.ids.split(",");

                int[] ids = new int[sids.length];
                for (int i = sids.length - 1; i >= 0; i--) {
                    ids[i] = Integer.parseInt(sids[i]);
                }

                result = AbstractBBSApi.getInstance().modifyPost(postId, title,
                        content, ids, getUserId());
            }

            return result;
        }

        @Override
        public PostResult getPost(int postId) {
            PostResult result = AbstractBBSApi.getInstance().getPost(postId);

            // canModify is set only when user data is loaded, the current user created the post
            // and it has no replies; e.g. a post with bbsCardReplyCnt 2 stays unmodifiable even
            // for its author.
            if (result != null) {
                if (result.resultCode == 0) {
                    if (getUserData() != null
                            && result.data != null
                            && getUserId() == result.data.createBy_id
                            && result.data.bbsCardReplyCnt == 0) {
                        result.data.canModify = true;
                    }
                }
            }

            // The collect flag needs a user, so the lookup is skipped when getUserId() returns -1
            // or the post fetch failed.
            if (result != null && result.resultCode == 0
                    && result.data != null && getUserId() != -1) {
                // Fetches the user's whole type-4 collection in one page of Integer.MAX_VALUE
                // items and marks the post collected if its id appears there; this is a second
                // network call per post view.
                PostListResult result2 = AbstractBBSApi.getInstance().getCollect(
                        4, getUserId(), 1,
                        Integer.MAX_VALUE);
                if (result2 != null
                        && result2.resultCode == 0
                        && result2.data != null) {
                    for (PostBean item : result2.data) {
                        if (item.id == result.data.id) {
                            result.data.collect = true;
                            break;
                        }
                    }
                }
            }

            return result;
        }

        @Override
        public ReplyListResult getReply(int postId, int currentPage,
                int pageSize) {
            // Only the page size is normalised; postId and currentPage go through unchanged.
            return AbstractBBSApi.getInstance().getReply(postId, currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public Result reply(int postId, String content, String[] imgs,
                String[] thumbnailImgs) {
            Result result;
            // Follows the same flow as post: no images means an empty id array and no upload.
            if (imgs == null || imgs.length == 0) {
                result = AbstractBBSApi.getInstance().reply(postId, content,
                        new int[0], getUserId());
            } else {
                UploadAttsResult uploadAttsResult = uploadAtts(imgs, thumbnailImgs);

                if (uploadAttsResult == null
                        || uploadAttsResult.resultCode != 0) {
                    // A plain Result with resultCode 1 signals the failed upload, matching post
                    // and modifyPost.
                    result = new Result();
                    result.resultCode = 1;
                } else {
                    String[] sids = uploadAttsResult.ids.split(",");

                    int[] ids = new int[sids.length];
                    for (int i = sids.length - 1; i >= 0; i--) {
                        ids[i] = Integer.parseInt(sids[i]);
                    }

                    result = AbstractBBSApi.getInstance().reply(postId, content, ids,
                            getUserId());
                }
            }

            return result;
        }

        @Override
        public UploadAttsResult uploadAtts(String[] imgs, String[] thumbnailImgs) {
            // post, modifyPost and reply all upload through this method, so changing it affects
            // all three.
            return AbstractBBSApi.getInstance().uploadAtts(imgs, thumbnailImgs, getUserId());
        }

        @Override
        public CollectResult collect(int id, int type, int col) {
            // type and col are passed through unchanged; post calls the same API method directly
            // with type 3 for mentions.
            return AbstractBBSApi.getInstance().collect(id, type, col, getUserId());
        }

        @Override
        public CollectResult cancelCollect(int id, int type, int col) {
            return AbstractBBSApi.getInstance().cancelCollect(id, type, col, getUserId());
        }

        @Override
        public ColumnListResult attentionColumn(int currentPage, int pageSize) {
            // The user id comes first here, ahead of the paging values.
            return AbstractBBSApi.getInstance().attentionColumn(getUserId(), currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public PostListResult getCollect(int type, int currentPage, int pageSize) {
            return AbstractBBSApi.getInstance().getCollect(type, getUserId(), currentPage,
                    (pageSize <= 0 ? DEFAULT_PAGESIZE : pageSize));
        }

        @Override
        public ColumnListResult getSendPostColumns(int rootCategoryId) {
            ColumnListResult result = AbstractBBSApi.getInstance().getSendPostColumns(
                    rootCategoryId);
            // A null result or null data list is returned as is.
            if (result != null && result.data != null) {
                // Walks backwards so that removing index i does not shift entries still to be
                // checked; every entry with isLeaf 0 is dropped, leaving only leaf columns.
                for (int i = result.data.size() - 1; i > -1; i--) {
                    if (result.data.get(i).isLeaf == 0) {
                        result.data.remove(i);
                    }
                }

            }
            return result;
        }

        @Override
        public Result addColumn(int parentId, String name) {
            return AbstractBBSApi.getInstance().addColumn(getUserId(), parentId, name);
        }

    }

    /**
     * newInstance and newInstance_2 both delegate to newBBSService, so each call builds a fresh
     * _BBSService and nothing is cached.
     */
    public static AbstractBBSService newInstance(Context c) {
        return newBBSService(c);
    }

    public static AbstractBBSService newInstance_2(Context c) {
        return newBBSService(c);
    }

    public static AbstractBBSService newBBSService(Context c) {
        return new _BBSService(c);
    }

    public AbstractBBSService(Context context) {
        super(context);
    }

}
