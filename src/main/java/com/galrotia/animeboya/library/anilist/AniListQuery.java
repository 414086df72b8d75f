package com.galrotia.animeboya.library.anilist;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Complete GraphQL bodies for AniList. Each takes its variables as a JSON object text and puts
 * them into the body as an object.
 */
public class AniListQuery {

    private static final String ANIME_ID_QUERY =
            "query($search:String,$type:MediaType,$page:Int,$perPage:Int){"
                    + "Page(page:$page,perPage:$perPage){"
                    + "pageInfo{hasNextPage currentPage}"
                    + "media(search:$search,type:$type){"
                    + "id idMal title{romaji} status seasonYear format coverImage{large}}}}";

    private static final String CURRENT_USER_QUERY = "query{Viewer{id}}";

    private static final String USER_MEDIA_LIST_QUERY =
            "query($userId:Int,$type:MediaType,$status:MediaListStatus,$page:Int,$perPage:Int){"
                    + "Page(page:$page,perPage:$perPage){"
                    + "pageInfo{hasNextPage currentPage}"
                    + "mediaList(userId:$userId,type:$type,status:$status){"
                    + "id progress score "
                    + "media{id idMal title{romaji} status seasonYear format episodes coverImage{large}}}}}";

    private static final String SAVE_ENTRY_MUTATION =
            "mutation($mediaId:Int,$status:MediaListStatus,$progress:Int,$score:Float){"
                    + "SaveMediaListEntry(mediaId:$mediaId,status:$status,progress:$progress,score:$score){"
                    + "id status progress score}}";

    private static final String DELETE_ENTRY_MUTATION =
            "mutation($id:Int){DeleteMediaListEntry(id:$id){deleted}}";

    /**
     * Searches anime by title: search, type, page, perPage.
     */
    public static String getAnimeIdQuery(String variables) {
        return build(ANIME_ID_QUERY, variables);
    }

    public static String getCurrentUserQuery() {
        return build(CURRENT_USER_QUERY, null);
    }

    /**
     * One page of a user's list: userId, type, status, page, perPage.
     */
    public static String getUserMediaListQuery(String variables) {
        return build(USER_MEDIA_LIST_QUERY, variables);
    }

    /**
     * Adds or updates the entry of a media: mediaId, status, progress, score.
     */
    static String getSaveEntryMutation(String variables) {
        return build(SAVE_ENTRY_MUTATION, variables);
    }

    /**
     * Removes a list entry by its own id (not the media id): id.
     */
    static String getDeleteEntryMutation(String variables) {
        return build(DELETE_ENTRY_MUTATION, variables);
    }

    private static String build(String query, String variables) {
        JsonObject body = new JsonObject();
        body.addProperty("query", query);
        if (variables != null)
            body.add("variables", JsonParser.parseString(variables));
        return body.toString();
    }
}
