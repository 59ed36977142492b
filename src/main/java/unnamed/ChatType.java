/*
 * Lists three chat kinds: chat, groupchat and pubchat.
 */
package unnamed;

public enum ChatType {

    chat,
    groupchat,
    pubchat
}
