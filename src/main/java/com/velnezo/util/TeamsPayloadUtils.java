/*
 * Builds a Teams card message from MessageData. createToggleableItemsMessage writes a bold title,
 * a subtle description and an optional heading band, then passes each item to addMessageItems and
 * turns each action into an open-URL button. addMessageItems appends the item's rows to the shared
 * body list in order. When an item has both show and hide texts, addToggleLinks adds a clickable
 * column to its title row and the item's content starts hidden.
 */
package com.velnezo.util;

import com.velnezo.model.teams.MessageData;
import com.velnezo.model.teams.payload.AbstractBodyItem;
import com.velnezo.model.teams.payload.Attachment;
import com.velnezo.model.teams.payload.ColumnItem;
import com.velnezo.model.teams.payload.ColumnSet;
import com.velnezo.model.teams.payload.Container;
import com.velnezo.model.teams.payload.Message;
import com.velnezo.model.teams.payload.MicrosoftTeamsActiveCardMessage;
import com.velnezo.model.teams.payload.OpenUrlAction;
import com.velnezo.model.teams.payload.TextBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamsPayloadUtils {
    private static final Logger log = LoggerFactory.getLogger(TeamsPayloadUtils.class);

    /**
     * Builds Markdown link syntax with no escaping, so text "Docs" and url "u" give "[Docs](u)",
     * and a ']' or ')' inside either argument ends the link early.
     */
    public static String makeMicrosoftTeamsLink(String text, String url) {
        return "[" + text + "](" + url + ")";
    }

    public static Message createToggleableItemsMessage(MessageData messageData) {
        MicrosoftTeamsActiveCardMessage microsoftTeamsActiveCardMessage = new MicrosoftTeamsActiveCardMessage(messageData.getTitle());
        microsoftTeamsActiveCardMessage.getBody().add(TextBlock.builder().text(messageData.getTitle()).wrap(true).weight("Bolder").build());
        microsoftTeamsActiveCardMessage.getBody().add(TextBlock.builder().text(messageData.getDescription()).wrap(true).size("Medium").subtle(true).build());
        // The heading band is added only for non-blank text, so a null, empty or whitespace-only
        // value leaves just the title and description before the items.
        if (StringUtils.isNotBlank(messageData.getSectionsTitle())) {
            Container sectionsContainer = Container.builder().visible(true).items(new ArrayList<>()).spacing("Large").style("emphasis").bleed(true).build();
            microsoftTeamsActiveCardMessage.getBody().add(sectionsContainer);
            sectionsContainer.getItems().add(new ColumnSet(new ColumnSet.Column(ColumnItem.builder().text(messageData.getSectionsTitle()).visible(true).weight("Bolder").build())));
        }
        // Items are appended in list order, and each may add several body elements; actions become
        // buttons in their own list order.
        messageData.getItems().forEach((MessageData.Item messageItem) -> addMessageItems(microsoftTeamsActiveCardMessage.getBody(), messageItem));
        messageData.getActions().forEach(action -> microsoftTeamsActiveCardMessage.getActions().add(new OpenUrlAction(action.getTitle(), action.getUrl())));
        return new Message(new Attachment(microsoftTeamsActiveCardMessage));
    }

    public static void addMessageItems(List<AbstractBodyItem> body, final MessageData.Item messageItem) {
        final List<Object> content = messageItem.getContent();

        if (StringUtils.isNotBlank(messageItem.getHeader())) {
            Container sectionsContainer = Container.builder().visible(true).items(new ArrayList<>()).spacing("Large").style("emphasis").bleed(true).build();
            body.add(sectionsContainer);
            sectionsContainer.getItems().add(new ColumnSet(new ColumnSet.Column(ColumnItem.builder().text(messageItem.getHeader()).visible(true).weight("Bolder").build())));
        }
        //item
        Container container = new Container();
        body.add(container);
        ColumnSet columnSet = new ColumnSet();
        container.getItems().add(columnSet);
        // The title column is always added, even when there is no content; a blank title becomes a
        // single space.
        columnSet.getColumns().add(new ColumnSet.Column(ColumnItem.builder().text(StringUtils.isBlank(messageItem.getTitle()) ? " " : messageItem.getTitle()).visible(true).wrap(true).build()));
        boolean contentAsColumns = false;
        // Null or empty content stops here: the item keeps its header and title row but gets no
        // content container and no toggle links, even if show and hide texts are set.
        if (CollectionUtils.isEmpty(content)) {
            log.debug("No content for: {}", messageItem.getId());
            return;
        } else {
            // Only the first element decides the layout: if it is a Collection, every element is
            // treated as a row of cells; otherwise every element becomes a plain text block.
            contentAsColumns = content.get(0) instanceof Collection;
        }
        //Toggle links
        String typeId = messageItem.getId().replace(" ", "_");
        boolean toggleAdded = addToggleLinks(messageItem, columnSet, typeId);
        //content
        List<AbstractBodyItem> items = new ArrayList<>();
        if (contentAsColumns) {
            content.forEach((o) -> {
                ColumnSet contentColumnSet = new ColumnSet();
                // Each cell becomes its own column, with a fixed width only for WidthContent
                // values, and its text is String.valueOf of the cell; a row ["Name", "Value"]
                // gives one column set with two columns.
                final List<Object> values = new ArrayList<>((Collection) o);
                values.forEach((value) -> {
                    ColumnSet.Column column = null;
                    if (value instanceof MessageData.WidthContent) {
                        MessageData.WidthContent widthContent = (MessageData.WidthContent) value;
                        column = ColumnSet.Column.builder().width(widthContent.getWidth()).items(new ArrayList<>()).build();
                    } else {
                        column = ColumnSet.Column.builder().items(new ArrayList<>()).build();
                    }
                    contentColumnSet.getColumns().add(column);
                    column.getItems().add(ColumnItem.builder().visible(true).wrap(true).text(String.valueOf(value)).build());
                });
                items.add(contentColumnSet);
            });
        } else {
            items.addAll(content.stream()
                    .map((item) -> TextBlock.builder().text(String.valueOf(item)).subtle(false).wrap(true).build())
                    .collect(Collectors.toList()));
        }
        // The content is visible at once only when no toggle was added, so toggleable items open
        // collapsed; its id is the one addToggleLinks targets.
        container.getItems().add(Container.builder().id("cardContent-" + typeId).visible(!toggleAdded).items(items).build());
    }

    /**
     * Adds the toggle column only when both texts are non-blank, and reports whether it did. The
     * select action gets the content id and both label ids; the show label starts visible and the
     * hide label hidden, matching the collapsed content.
     */
    private static boolean addToggleLinks(final MessageData.Item messageItem, ColumnSet columnSet, String typeId) {
        if (!StringUtils.isBlank(messageItem.getShowText()) &&
                !StringUtils.isBlank(messageItem.getHideText())) {
            ColumnSet.Column toggleColumn = ColumnSet.Column.builder().width("auto").spacing("Small").items(new ArrayList<>()).build();
            toggleColumn.setSelectAction(new ColumnSet.SelectAction("cardContent-" + typeId, "chevronDown-" + typeId, "chevronUp-" + typeId));
            toggleColumn.getItems().add(ColumnItem.builder().wrap(true).color("Accent").visible(true).id("chevronDown-" + typeId).text(messageItem.getShowText()).build());
            toggleColumn.getItems().add(ColumnItem.builder().wrap(true).color("Accent").visible(false).id("chevronUp-" + typeId).text(messageItem.getHideText()).build());
            columnSet.getColumns().add(toggleColumn);
            return true;
        }
        return false;
    }
}
