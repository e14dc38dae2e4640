/*
 * Lists the handler kinds. As with any Java enum, each ordinal follows declaration order, so
 * inserting a constant shifts the ordinals of all later ones, including NoHandler at the end.
 */
package com.lanmetra.thechurchapp.handlers.common;

/**
 * Represents all of the different possible handler types
 */
public enum HandlerType 
{
	Undefined,
	App,
	AuthBrowser,
	AuthLogin,
	Feedback,
	Structure,
	SubTabs,
	Table,
	Grid,
	Reader,
	CarouselTable,
	MediaDetail,
	EventDetail,
	MediaDownloads,
	PlayAudio,
	PlayVideo,
	Prompt, 
	StreamVideo,
	MoreInfo,
	InternalBrowser,
	ExternalBrowser,
	RSSList,
	PDF,
	Share,
	AppDetail,
	Locations,
	sPub,
	Email,
	Phone,
	Home,
	Inbox,
	InboxDetail,
	Settings,
	Chat,
	Groups,
	Bible,
	BlockPage,
	Dev,
	Schedule,
	Search,
	MediaList,
	NativeShell,
	DynamicMedia,
	Giving,
	
	NoHandler
}
