// Stand-in for the OpenVR headset runtime (openvr_api): the 8 entry points and the
// IVRSystem_012 / IVRCompositor_015 / IVRRenderModels_005 function tables that the project's
// compviz.vr code looks up. A headset at a fixed pose, one controller, a fixed render size; it
// checks and counts the frames submitted per eye. Structs use natural alignment, as the
// project's JNA structures do.
#include <stdint.h>
#include <stdio.h>
#include <string.h>

typedef struct { float m[3][4]; } Matrix34;
typedef struct { float v[3]; } Vector3;
typedef struct { Matrix34 mDeviceToAbsoluteTracking; Vector3 vVelocity, vAngularVelocity; int eTrackingResult; uint8_t bPoseIsValid, bDeviceIsConnected; } Pose;
typedef struct { uint64_t handle; int eType, eColorSpace; } Texture;
typedef struct { float uMin, vMin, uMax, vMax; } Bounds;
typedef struct { float x, y; } Axis;
typedef struct { uint32_t unPacketNum; uint64_t ulButtonPressed, ulButtonTouched; Axis rAxis[5]; } ControllerState;
typedef struct { float pos[3], normal[3], uv[2]; } Vertex;
typedef struct { const Vertex *rVertexData; uint32_t unVertexCount; const uint16_t *rIndexData; uint32_t unTriangleCount; int32_t diffuseTextureId; } RenderModel;
typedef struct { uint16_t unWidth, unHeight; const uint8_t *rubTextureMapData; } TextureMap;

#define HMD 0
#define CONTROLLER 1
#define CONTROLLER_MODEL "standin_controller"

static int initialized, packetNum, submitted[2];
static Vertex cubeVerts[24];
static uint16_t cubeIndices[36];
static const uint8_t texels[16] = {255, 255, 255, 255, 80, 80, 80, 255, 80, 80, 80, 255, 255, 255, 255, 255};
static const RenderModel cube = {cubeVerts, 24, cubeIndices, 12, 0};
static const TextureMap cubeTexture = {2, 2, texels};

/* ---- IVRSystem ---- */
static void GetRecommendedRenderTargetSize(uint32_t *w, uint32_t *h) { *w = 320; *h = 240; }

static void GetProjectionRaw(int eye, float *l, float *r, float *t, float *b) { *l = -1; *r = 1; *t = -0.75f; *b = 0.75f; }

static Matrix34 GetEyeToHeadTransform(int eye)
{
	Matrix34 m = {{{1, 0, 0, eye == 0 ? -0.032f : 0.032f}, {0, 1, 0, 0}, {0, 0, 1, 0}}};
	return m;
}

static int GetTrackedDeviceClass(uint32_t i) { return i == HMD ? 1 : i == CONTROLLER ? 2 : 0; }

static uint32_t GetStringTrackedDeviceProperty(uint32_t i, int prop, char *buf, uint32_t size, int *err)
{
	if (i != CONTROLLER || prop != 1003 /* RenderModelName */) {
		if (err) *err = i != CONTROLLER ? 5 /* InvalidDevice */ : 4 /* UnknownProperty */;
		if (buf && size) buf[0] = 0;
		return 0;
	}
	if (err) *err = size < sizeof CONTROLLER_MODEL ? 3 /* BufferTooSmall */ : 0;
	if (buf && size) snprintf(buf, size, "%s", CONTROLLER_MODEL);
	return sizeof CONTROLLER_MODEL;
}

static int GetControllerState(uint32_t i, ControllerState *s)
{
	if (!s || i != CONTROLLER) return 0;
	memset(s, 0, sizeof *s);
	s->unPacketNum = ++packetNum;
	return 1;
}

static void *systemTable[33] = {GetRecommendedRenderTargetSize, 0, GetProjectionRaw, 0, GetEyeToHeadTransform,
	[19] = GetTrackedDeviceClass, [26] = GetStringTrackedDeviceProperty, [32] = GetControllerState};

/* ---- IVRCompositor ---- */
static void SetPose(Pose *p, uint32_t i)
{
	memset(p, 0, sizeof *p);
	if (i != HMD && i != CONTROLLER) return;
	// Headset 1.6 above the floor looking along -z; the controller 0.4 ahead, right and below it.
	float x = i == HMD ? 0 : 0.2f, y = i == HMD ? 1.6f : 1.2f, z = i == HMD ? 0 : -0.4f;
	Matrix34 m = {{{1, 0, 0, x}, {0, 1, 0, y}, {0, 0, 1, z}}};
	p->mDeviceToAbsoluteTracking = m;
	p->bPoseIsValid = p->bDeviceIsConnected = 1;
}

static int WaitGetPoses(Pose *render, uint32_t n, Pose *game, uint32_t m)
{
	for (uint32_t i = 0; i < n; i++) SetPose(&render[i], i);
	for (uint32_t i = 0; i < m; i++) SetPose(&game[i], i);
	return 0;
}

static int Submit(int eye, const Texture *t, const Bounds *b, int flags)
{
	if (eye < 0 || eye > 1) return 1;
	if (!t || t->eType != 1 /* OpenGL */ || !t->handle) return 1;
	if (b && (b->uMin < 0 || b->uMax > 1 || b->vMin < 0 || b->vMax > 1)) return 1;
	submitted[eye]++;
	return 0;
}

static void *compositorTable[10] = {[2] = WaitGetPoses, [5] = Submit};

/* ---- IVRRenderModels ---- */
static int LoadRenderModel_Async(const char *name, const RenderModel **out)
{
	if (strcmp(name, CONTROLLER_MODEL)) return 1;
	for (int f = 0; f < 6; f++) {
		int a = f / 2, s = f % 2 ? 1 : -1;
		static const int cu[4] = {-1, 1, 1, -1}, cv[4] = {-1, -1, 1, 1};
		for (int c = 0; c < 4; c++) {
			Vertex *v = &cubeVerts[f * 4 + c];
			v->pos[a] = s * 0.05f;
			v->pos[(a + 1) % 3] = cu[c] * 0.05f;
			v->pos[(a + 2) % 3] = cv[c] * 0.05f;
			v->normal[a] = s;
			v->uv[0] = (cu[c] + 1) / 2;
			v->uv[1] = (cv[c] + 1) / 2;
		}
		static const uint16_t tri[2][6] = {{0, 2, 1, 0, 3, 2}, {0, 1, 2, 0, 2, 3}};
		for (int k = 0; k < 6; k++) cubeIndices[f * 6 + k] = f * 4 + tri[s > 0][k];
	}
	*out = &cube;
	return 0;
}

static void FreeRenderModel(const RenderModel *m) {}

static int LoadTexture_Async(int id, const TextureMap **out)
{
	if (id != cube.diffuseTextureId) return 1;
	*out = &cubeTexture;
	return 0;
}

static void *renderModelsTable[3] = {LoadRenderModel_Async, FreeRenderModel, LoadTexture_Async};

/* ---- entry points ---- */
static const char *versions[3] = {"FnTable:IVRSystem_012", "FnTable:IVRCompositor_015", "FnTable:IVRRenderModels_005"};
static void **tables[3] = {systemTable, compositorTable, renderModelsTable};

void *VR_InitInternal(int *err, int type) { *err = 0; initialized = 1; return &initialized; }
void VR_ShutdownInternal(void) { initialized = 0; }
int VR_IsHmdPresent(void) { return 1; }
int VR_IsRuntimeInstalled(void) { return 1; }
const char *VR_RuntimePath(void) { return "openvr_standin"; }

const char *VR_GetStringForHmdError(int e)
{
	return e == 0 ? "No error" : e == 105 ? "Interface not found" : e == 109 ? "Not initialized" : "Unknown error";
}

int VR_IsInterfaceVersionValid(const char *v)
{
	for (int i = 0; i < 3; i++)
		if (!strcmp(v, versions[i])) return 1;
	return 0;
}

void *VR_GetGenericInterface(const char *v, int *err)
{
	*err = initialized ? 105 : 109;
	if (initialized)
		for (int i = 0; i < 3; i++)
			if (!strcmp(v, versions[i])) { *err = 0; return tables[i]; }
	return NULL;
}

/* Frames accepted so far for eye 0 (left) or 1 (right), for tests. */
int StandIn_SubmittedFrames(int eye) { return submitted[eye & 1]; }
