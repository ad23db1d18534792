/*
 * Reply wrapper nesting several levels of public-field records. Its results list holds
 * ExistingResource entries, each an exists flag plus a Resource. A Resource's ResourceProperty
 * list describes listed items with their Share entries, and each Share holds Recipient and Message
 * lists. Every nested type is a non-static inner class, so code that builds one directly needs an
 * enclosing ExistingResourcesResponse instance.
 */
package org.obviro.gson;

import java.util.ArrayList;

public class ExistingResourcesResponse {
    public int success;
    public ArrayList<ExistingResource> results;
    public Error error;

    /**
     * Pairs the exists flag with the resource data it refers to.
     */
    public class ExistingResource {
        public boolean exists;
        public Resource resource;
    }

    /**
     * Holds a file total and inherited settings as strings, plus the per-item property list.
     */
    public class Resource {
        public String inheritedNotifications;
        public String inheritedShares;
        public int totalFiles;
        public ArrayList<ResourceProperty> resources;
    }

    /**
     * One listed item with name, path, parent, type, size and upload details, plus the shares
     * attached to it.
     */
    public class ResourceProperty {
        public String createdBy;
        public String file;
        public int fileCount;
        public String name;
        public String path;
        public ArrayList<Share> shares;
        public int size;
        public String type;
        public boolean previewable;
        public String uploadDate;
        public String notificationSettings;
        public String parent;
    }

    /**
     * A share of one or more paths with owner data, access settings, status and expiry; recipients
     * appear in two lists, one without and one with the owner.
     */
    public class Share {
        public boolean embed;
        public String trackingStatus;
        public String created;
        public boolean resent;
        public String type;
        public boolean requireEmail;
        public String accessMode;
        public boolean hasPassword;
        public String accessDescription;
        public boolean inherited;
        public boolean hasNotification;
        public String notification;
        public String modified;
        public String ownerUsername;
        public int owner;
        public int id;
        public String ownerHash;
        public ArrayList<Recipient> recipients;
        public ArrayList<String> paths;
        public boolean isPublic;
        public String hash;
        public ArrayList<Message> messages;
        public ArrayList<Recipient> recipientsWithOwner;
        public String name;
        public String expired;
        public String expiration;
        public int status;
        public boolean fileDropCreateFolders;
    }

    /**
     * Recipient entry; id and shareId are strings here, while Share.id is an int.
     */
    public class Recipient {
        public String type;
        public String email;
        public boolean received;
        public String created;
        public String hash;
        public boolean sent;
        public String id;
        public String shareId;
    }

    /**
     * Message attached to a share, linked back to it by the string shareId.
     */
    public class Message {
        public String shareId;
        public String body;
        public String created;
        public String modified;
        public String subject;
        public String userId;
        public String id;
    }
}
