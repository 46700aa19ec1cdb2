/*
 * Builds an adaptive-card message from MessageData with TeamsPayloadUtils, writes it with the
 * connector's ObjectMapper and reads the JSON tree back to check the card's layout. The checks fix
 * where the title, section title, group heading, toggleable item, plain item and action sit in the
 * body, and which elements start hidden.
 */
package com.velnezo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velnezo.model.teams.MessageData;

import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class TeamsPayloadUtilsTest {

    @Test
    void buildsAnAdaptiveCardMessage() throws Exception {
        MessageData data = new MessageData();
        data.setTitle("Release report");
        data.setDescription("Two updates");
        data.setSectionsTitle("Updates");
        // The first item has a group, a title, show and hide labels, and one row holding a
        // width-tagged cell and a plain string cell.
        data.getItems().add(new MessageData.Item("item 1", "Plugins", "Plugin A", "Show", "Hide",
                List.of(List.of(new MessageData.WidthContent("1.2.0", "auto"), "notes"))));
        // The second item has only plain text, with no group, title or labels.
        data.getItems().add(new MessageData.Item("item 2", null, null, null, null, List.of("plain text")));
        data.getActions().add(new MessageData.Action("Open", "https://example.test/open"));

        ObjectMapper mapper = ConnectorUtil.createObjectMapper();
        // The JSON tree is read back from the written string, so the checks see exactly what is
        // sent.
        JsonNode message = mapper.readTree(mapper.writeValueAsString(TeamsPayloadUtils.createToggleableItemsMessage(data)));

        assertEquals("message", message.get("type").getTextValue());
        JsonNode attachment = message.get("attachments").get(0);
        assertEquals("application/vnd.microsoft.card.adaptive", attachment.get("contentType").getTextValue());
        JsonNode card = attachment.get("content");
        assertEquals("AdaptiveCard", card.get("type").getTextValue());
        assertEquals("http://adaptivecards.io/schemas/adaptive-card.json", card.get("$schema").getTextValue());
        assertEquals("Action.OpenUrl", card.get("actions").get(0).get("type").getTextValue());
        assertEquals("https://example.test/open", card.get("actions").get(0).get("url").getTextValue());

        JsonNode body = card.get("body");
        assertEquals("Release report", body.get(0).get("text").getTextValue());
        assertEquals("Updates", body.get(2).get("items").get(0).get("columns").get(0).get("items").get(0).get("text").getTextValue());
        // Body index 2 holds the section title and index 3 the group heading of the first item.
        assertEquals("Plugins", body.get(3).get("items").get(0).get("columns").get(0).get("items").get(0).get("text").getTextValue());

        JsonNode item = body.get(4).get("items");
        JsonNode toggle = item.get(0).get("columns").get(1);
        assertEquals("Action.ToggleVisibility", toggle.get("selectAction").get("type").getTextValue());
        // The id "item 1" becomes item_1 with its space replaced, and the toggle targets the
        // content and both chevrons.
        assertEquals("[\"cardContent-item_1\",\"chevronDown-item_1\",\"chevronUp-item_1\"]",
                toggle.get("selectAction").get("targetElements").toString());
        // The second chevron starts hidden, so only one shows at a time.
        assertFalse(toggle.get("items").get(1).get("isVisible").getBooleanValue());
        JsonNode content = item.get(1);
        assertEquals("cardContent-item_1", content.get("id").getTextValue());
        // The item's content starts hidden until the toggle is used.
        assertFalse(content.get("isVisible").getBooleanValue());
        JsonNode columns = content.get("items").get(0).get("columns");
        // WidthContent sets the column width, while the plain string cell carries only text.
        assertEquals("auto", columns.get(0).get("width").getTextValue());
        assertEquals("1.2.0", columns.get(0).get("items").get(0).get("text").getTextValue());
        assertEquals("notes", columns.get(1).get("items").get(0).get("text").getTextValue());

        JsonNode plain = body.get(5).get("items");
        // An item without a title gets a single-space text in the header column.
        assertEquals(" ", plain.get(0).get("columns").get(0).get("items").get(0).get("text").getTextValue());
        assertEquals("plain text", plain.get(1).get("items").get(0).get("text").getTextValue());
        // Six body elements: the title at 0, one more at 1, the section title, the group heading
        // and the two items.
        assertEquals(6, body.size());
    }
}
