/*
 * Guice module that supplies the chat's message plumbing: a per-context MessageInteractManager
 * built from a static list of fragment factories, and one app-wide MessageSummaryRegistry that
 * maps numeric message-type codes to summary providers. configure binds nothing; both objects come
 * from the @Provides methods. The factory list is filled once in a static block when the class
 * loads, before any manager can be provided. The registry takes its labels from the resources of
 * the application context captured in the constructor.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;

import java.util.ArrayList;

import roboguice.inject.ContextSingleton;

import unnamed.MessageFragmentProvider;

import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.message.MessageInteractManager;
import com.sankuai.xmpp.message.MessageSummaryRegistry;
import com.sankuai.xmpp.message.bigsmiley.BigSmileyMessageFragment;
import com.sankuai.xmpp.message.bigsmiley.BigSmileyTextProvider;
import com.sankuai.xmpp.message.calendar.CalendarMessageFragment;
import com.sankuai.xmpp.message.calendar.CalendarSummaryProvider;
import com.sankuai.xmpp.message.event.EventSummaryProvider;
import com.sankuai.xmpp.message.event.EventMessageFragment;
import com.sankuai.xmpp.message.file.FileMessageFragment;
import com.sankuai.xmpp.message.file.FileTextProvider;
import com.sankuai.xmpp.message.link.LinkSummaryProvider;
import com.sankuai.xmpp.message.link.MultiLinkMessageFragment;
import com.sankuai.xmpp.message.link.PrefixedLinkSummaryProvider;
import com.sankuai.xmpp.message.link.SingleLinkMessageFragment;
import com.sankuai.xmpp.message.location.LocationMessageFragment;
import com.sankuai.xmpp.message.location.LocationTextProvider;
import com.sankuai.xmpp.message.picture.PictureMessageFragment;
import com.sankuai.xmpp.message.picture.PictureTextProvider;
import com.sankuai.xmpp.message.template.TemplateMessageFragment;
import com.sankuai.xmpp.message.template.TemplateSummaryProvider;
import com.sankuai.xmpp.message.text.TextSummaryProvider;
import com.sankuai.xmpp.message.text.TextMessageFragment;
import com.sankuai.xmpp.message.unknow.UnknownMessageFragment;
import com.sankuai.xmpp.message.unknow.UnknownSummaryProvider;
import com.sankuai.xmpp.message.vcard.VcardMessageFragment;
import com.sankuai.xmpp.message.vcard.VcardSummaryProvider;
import com.sankuai.xmpp.message.video.VideoMessageFragment;
import com.sankuai.xmpp.message.video.VideoSummaryProvider;
import com.sankuai.xmpp.message.voice.VoiceMessageFragment;
import com.sankuai.xmpp.message.voice.VoiceMessageTextProvider;

public class AppModule extends AbstractModule {
    /**
     * Held as the Application so the singleton registry and its providers never keep an Activity
     * alive; only provideMessageShowing reads it.
     */
    private final Context appContext;

    @Inject
    public AppModule(Application context) {
        appContext = context;
    }

    @Override
    protected void configure() {
    }


    /**
     * Public, static and mutable: every MessageInteractManager receives this same list, so
     * anything appended to it affects every manager built afterwards. Each factory creates a new
     * fragment per call, so managers share factories but not fragment instances.
     */
    public static final ArrayList<MessageFragmentProvider> MESSAGE_INTERACT_FRAGMENT_FACTORIES = new ArrayList<MessageFragmentProvider>();
    static {
        // Fourteen factories are added in this order: text, picture, event, calendar, single link,
        // multi link, voice, file, location, vcard, big smiley, template, video and unknown.
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new TextMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new PictureMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new EventMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new CalendarMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new SingleLinkMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new MultiLinkMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new VoiceMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new FileMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new LocationMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new VcardMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new BigSmileyMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new TemplateMessageFragment();
            }
        });
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new VideoMessageFragment();
            }
        });

        // The unknown-message factory is appended last, after the thirteen typed ones.
        MESSAGE_INTERACT_FRAGMENT_FACTORIES.add(new MessageFragmentProvider() {
            @Override
            public MessageFragment getMessageFragment() {
                return new UnknownMessageFragment();
            }
        });



    }

    @Provides
    @ContextSingleton
    MessageInteractManager provideMessageInteract(Activity activity) {
        // Injecting into any Activity that is not a FragmentActivity fails here with
        // IllegalArgumentException, because a support FragmentManager is required.
        if (!(activity instanceof FragmentActivity)) {
            throw new IllegalArgumentException("AggregateMessageFragment only can be use in FragmentActivity");
        }

        final FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // Passes the shared static list itself, not a copy.
        return new MessageInteractManager(MESSAGE_INTERACT_FRAGMENT_FACTORIES, fragmentManager);
    }

    @Provides
    @Singleton
    MessageSummaryRegistry provideMessageShowing() {

        // Codes are registered out of numeric order; the pairs are 1 text, 2 voice, 3 video, 4
        // picture, 5 calendar, 6 prefixed link, 7 link, 8 file, 9 location, 10 vcard, 11 big
        // smiley, 12 event, 13 template and 6000 unknown. Most providers get a localized label
        // from resources, while event, plain link and template take none.
        MessageSummaryRegistry registry = new MessageSummaryRegistry(appContext);
        registry.addDescriptor(1,new TextSummaryProvider(appContext));
        registry.addDescriptor(4,new PictureTextProvider(appContext.getResources().getString(R.string.notification_summary_picture)));
        registry.addDescriptor(12, new EventSummaryProvider());
        registry.addDescriptor(5,new CalendarSummaryProvider(appContext.getResources().getString(R.string.message_summary_calendar)));
        // Code 6 uses the link provider that takes a resource label prefix; code 7 below uses the
        // unprefixed LinkSummaryProvider.
        registry.addDescriptor(6,new PrefixedLinkSummaryProvider(appContext.getResources().getString(R.string.message_summary_link)));
        registry.addDescriptor(2,new VoiceMessageTextProvider(appContext.getResources().getString(R.string.message_summary_voice)));
        registry.addDescriptor(7,new LinkSummaryProvider());
        registry.addDescriptor(8,new FileTextProvider(appContext.getResources().getString(R.string.notification_summary_file)));
        registry.addDescriptor(9,new LocationTextProvider(appContext.getResources().getString(R.string.notification_summary_location)));
        registry.addDescriptor(10,new VcardSummaryProvider(appContext.getResources().getString(R.string.message_summary_vcard)));
        registry.addDescriptor(11, new BigSmileyTextProvider(appContext.getResources().getString(R.string.message_summary_smiley)));
        registry.addDescriptor(13,new TemplateSummaryProvider());
        registry.addDescriptor(3,new VideoSummaryProvider(appContext.getResources().getString(R.string.notification_summary_video)));
        registry.addDescriptor(6000, new UnknownSummaryProvider(appContext.getResources().getString(R.string.summary_unknown_message)));
        return registry;
    }
}
