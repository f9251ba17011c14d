// Stand-in for the IntelliJ Platform's SearchService: combines search queries.
package com.intellij.model.search;

import com.intellij.util.Query;

import java.util.List;

public class SearchService {
    private static final SearchService INSTANCE = new SearchService();

    public static SearchService getInstance() {
        // A fixed static instance, where the platform looks SearchService up as an application
        // service.
        return INSTANCE;
    }

    /** One query that runs the given queries one after another. */
    public <T> Query<T> merge(List<? extends Query<? extends T>> queries) {
        return consumer -> {
            for (Query<? extends T> query : queries) {
                if (!query.forEach((com.intellij.util.Processor<T>) consumer::process)) return false;
            }
            return true;
        };
    }
}
