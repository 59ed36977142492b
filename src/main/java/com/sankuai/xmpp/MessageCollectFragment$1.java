package com.sankuai.xmpp;
