/*
 * Checks the JSON request bodies AniListQuery builds. A search body must declare typed variables
 * in its query and carry the variables as a JSON object that keeps number types. A viewer body
 * must have a fixed query and no variables field.
 */
package com.galrotia.animeboya.library.anilist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class AniListQueryTest {

    private static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    @Test
    public void theSearchBodyCarriesItsVariablesAsAnObject() {
        JsonObject body = parse(AniListQuery.getAnimeIdQuery(
                "{\"search\":\"Mushi\",\"type\":\"ANIME\",\"page\":2,\"perPage\":10}"));

        String query = body.get("query").getAsString();
        assertTrue(query, query.startsWith("query($search:String,$type:MediaType,$page:Int,$perPage:Int)"));
        assertTrue(query, query.contains("pageInfo{hasNextPage currentPage}"));
        assertTrue(query, query.contains("media(search:$search,type:$type){id idMal title{romaji} status seasonYear format coverImage{large}}"));
        JsonObject variables = body.getAsJsonObject("variables");
        assertEquals("Mushi", variables.get("search").getAsString());
        assertEquals(2, variables.get("page").getAsInt());
        // perPage must stay a JSON number, not a string, once the variables text is embedded in
        // the body.
        assertTrue(variables.get("perPage").getAsJsonPrimitive().isNumber());
    }

    @Test
    public void theViewerBodyHasNoVariables() {
        JsonObject body = parse(AniListQuery.getCurrentUserQuery());

        assertEquals("query{Viewer{id}}", body.get("query").getAsString());
        // The variables key must be absent from the body, not present as null or empty.
        assertFalse(body.has("variables"));
    }
}
