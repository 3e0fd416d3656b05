/*
 * A list of learning resources parsed from the JSON key "data". Each item describes a file by its
 * URL and size, the book, chapter, subject and grade it belongs to, its creator, its target class,
 * group and user, and a local download status.
 */
package com.welnoto.ischool.model;

import com.welnoto.ischool.net.json.IJsonModel;
import com.welnoto.ischool.net.json.JsonList;

import java.io.Serializable;
import java.util.List;

public class LearnBagModel implements IJsonModel,Serializable {
    @JsonList(itemType = LearnBagItem.class)
    public List<LearnBagItem> data;

    public static class LearnBagItem implements IJsonModel ,Serializable{
        /**
         * Values for download_status: 0 can download, 1 is downloading, 2 is downloaded.
         */
        public static final int STATUS_COULD_DOWNLOAD =0;
        public static final int STATUS_DOWNLOAD_ING = 1;
        public static final int STATUS_DOWNLOADED = 2;
        public long s_creator;
        public String s_creator_name;
        public String file_id;
        public String source_file_id;
        public String file_url;
        public long size;
        public String grade_level;
        public String title;
        public int url_flag;
        public String send_time;
        public int source_type;
        public String rel_homework_id;
        public String book_code;
        public String chapter_name;
        public String phase;
        public String subject;
        public String book_id;
        public String chapter_code;
        public String s_state;
        public String chapter_id;
        public String publisher;
        public int grade_level_id;
        public String target_class;
        public String target_group;
        public String target_user;
        public String rel_homework_title;
        public String book_name;
        /**
         * These ids are typed int, while other ids such as book_id are strings.
         */
        public int target_user_id;
        public String publisher_id;
        public int phase_id;
        public String target_class_id;
        public String target_group_id;
        public int subject_id;
        public String rel_homework_class_id;
        /**
         * Defaults to 0, equal to STATUS_COULD_DOWNLOAD, when not set.
         */
        public int download_status;
    }
}
