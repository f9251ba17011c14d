// Stand-in for the IntelliJ Platform's AllIcons: the host's icons, here blank 16x16 placeholders.
package com.intellij.icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public final class AllIcons {
    private AllIcons() { }

    static Icon blank() { return EmptyIcon.create(16); }

    public static final class Actions {
        public static final Icon AddList = blank();
        public static final Icon BuildLoadChanges = blank();
        public static final Icon Cancel = blank();
        public static final Icon Checked = blank();
        public static final Icon Close = blank();
        public static final Icon CloseHovered = blank();
        public static final Icon Collapseall = blank();
        public static final Icon Compile = blank();
        public static final Icon Copy = blank();
        public static final Icon Diff = blank();
        public static final Icon Edit = blank();
        public static final Icon Execute = blank();
        public static final Icon Expandall = blank();
        public static final Icon FindAndShowNextMatches = blank();
        public static final Icon Forward = blank();
        public static final Icon Help = blank();
        public static final Icon InlayGlobe = blank();
        public static final Icon IntentionBulb = blank();
        public static final Icon ModuleDirectory = blank();
        public static final Icon MoveDown = blank();
        public static final Icon MoveUp = blank();
        public static final Icon PrettyPrint = blank();
        public static final Icon Preview = blank();
        public static final Icon QuickfixBulb = blank();
        public static final Icon Refresh = blank();
        public static final Icon Restart = blank();
        public static final Icon RunAll = blank();
        public static final Icon Scratch = blank();
        public static final Icon Selectall = blank();
        public static final Icon Show = blank();
        public static final Icon Suspend = blank();
        public static final Icon Unselectall = blank();
    }

    public static final class Chooser {
        public static final Icon Top = blank();
    }

    public static final class Debugger {
        public static final Icon Db_exception_breakpoint = blank();
        public static final Icon ThreadRunning = blank();
    }

    public static final class Diff {
        public static final Icon MagicResolve = blank();
        public static final Icon MagicResolveToolbar = blank();
        public static final Icon Remove = blank();
    }

    public static final class FileTypes {
        public static final Icon Any_type = blank();
        public static final Icon Java = blank();
        public static final Icon Json = blank();
        public static final Icon Properties = blank();
        public static final Icon Text = blank();
        public static final Icon Yaml = blank();
    }

    public static final class General {
        public static final Icon Add = blank();
        public static final Icon ArrowDown = blank();
        public static final Icon ArrowDownSmall = blank();
        public static final Icon ArrowLeft = blank();
        public static final Icon ArrowRight = blank();
        public static final Icon ArrowUp = blank();
        public static final Icon BalloonError = blank();
        public static final Icon BalloonInformation = blank();
        public static final Icon ContextHelp = blank();
        public static final Icon Delete = blank();
        public static final Icon Dropdown = blank();
        public static final Icon Ellipsis = blank();
        public static final Icon Error = blank();
        public static final Icon Export = blank();
        public static final Icon Filter = blank();
        public static final Icon GearPlain = blank();
        public static final Icon GreenCheckmark = blank();
        public static final Icon Information = blank();
        public static final Icon InformationDialog = blank();
        public static final Icon InheritedMethod = blank();
        public static final Icon InlineAdd = blank();
        public static final Icon InlineAddHover = blank();
        public static final Icon InlineRefresh = blank();
        public static final Icon InlineRefreshHover = blank();
        public static final Icon InlineVariables = blank();
        public static final Icon InlineVariablesHover = blank();
        public static final Icon Inline_edit = blank();
        public static final Icon Inline_edit_hovered = blank();
        public static final Icon InspectionsOK = blank();
        public static final Icon LayoutEditorOnly = blank();
        public static final Icon LayoutEditorPreview = blank();
        public static final Icon LayoutPreviewOnly = blank();
        public static final Icon Locate = blank();
        public static final Icon OpenDisk = blank();
        public static final Icon OpenDiskHover = blank();
        public static final Icon OverridenMethod = blank();
        public static final Icon OverridingMethod = blank();
        public static final Icon Pin = blank();
        public static final Icon QuestionDialog = blank();
        public static final Icon Remove = blank();
        public static final Icon Reset = blank();
        public static final Icon Settings = blank();
        public static final Icon Warning = blank();
        public static final Icon WarningDialog = blank();
        public static final Icon Web = blank();
    }

    public static final class Graph {
        public static final Icon Layout = blank();
        public static final Icon NodeSelectionMode = blank();
    }

    public static final class Gutter {
        public static final Icon ImplementedMethod = blank();
        public static final Icon ImplementingMethod = blank();
        public static final Icon OverridingMethod = blank();
    }

    public static final class Hierarchy {
        public static final Icon Supertypes = blank();
    }

    public static final class Ide {
        public static final Icon ConfigFile = blank();
        public static final Icon External_link_arrow = blank();
        public static final class Notification {
            public static final Icon ExpandHover = blank();
        }
    }

    public static final class Javaee {
        public static final Icon PersistenceEntity = blank();
    }

    public static final class Modules {
        public static final Icon TestResourcesRoot = blank();
    }

    public static final class Nodes {
        public static final Icon Annotationtype = blank();
        public static final Icon Class = blank();
        public static final Icon Constant = blank();
        public static final Icon DataColumn = blank();
        public static final Icon DataSchema = blank();
        public static final Icon DataTables = blank();
        public static final Icon Deploy = blank();
        public static final Icon Editorconfig = blank();
        public static final Icon Enum = blank();
        public static final Icon ErrorIntroduction = blank();
        public static final Icon ErrorMark = blank();
        public static final Icon ExceptionClass = blank();
        public static final Icon Field = blank();
        public static final Icon Folder = blank();
        public static final Icon Include = blank();
        public static final Icon Interface = blank();
        public static final Icon Method = blank();
        public static final Icon Module = blank();
        public static final Icon NewParameter = blank();
        public static final Icon Parameter = blank();
        public static final Icon Plugin = blank();
        public static final Icon PpLib = blank();
        public static final Icon Property = blank();
        public static final Icon Tag = blank();
        public static final Icon Template = blank();
        public static final Icon Undeploy = blank();
        public static final Icon WarningMark = blank();
    }

    public static final class ObjectBrowser {
        public static final Icon ShowLibraryContents = blank();
        public static final Icon SortByType = blank();
    }

    public static final class Providers {
        public static final Icon DB2 = blank();
        public static final Icon Elasticsearch = blank();
        public static final Icon H2 = blank();
        public static final Icon Hsqldb = blank();
        public static final Icon Mariadb = blank();
        public static final Icon Microsoft = blank();
        public static final Icon MongoDB = blank();
        public static final Icon Mysql = blank();
        public static final Icon Oracle = blank();
        public static final Icon Postgresql = blank();
        public static final Icon Redis = blank();
    }

    public static final class Run {
        public static final Icon Stop = blank();
    }

    public static final class RunConfigurations {
        public static final Icon Junit = blank();
        public static final class TestState {
            public static final Icon Run = blank();
        }
    }

    public static final class Toolbar {
        public static final Icon AddSlot = blank();
    }

    public static final class ToolbarDecorator {
        public static final Icon AddFolder = blank();
        public static final Icon Export = blank();
        public static final Icon Import = blank();
    }

    public static final class Toolwindows {
        public static final Icon ToolWindowBuild = blank();
    }

    public static final class Vcs {
        public static final Icon Ignore_file = blank();
        public static final Icon Push = blank();
    }

    public static final class Webreferences {
        public static final Icon MessageQueue = blank();
        public static final Icon Server = blank();
    }
}
